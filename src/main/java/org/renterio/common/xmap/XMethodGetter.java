/*
 * Reads a value by invoking a reflected no-argument method. A null method is accepted at
 * construction and only fails when getType or getValue is called, with the class and name in the
 * message.
 */
package org.renterio.common.xmap;

import java.lang.reflect.Method;

public class XMethodGetter implements XGetter {

    private Method method;

    private Class<?> clazz;

    private String name;

    public XMethodGetter(Method method, Class<?> clazz, String name) {
        this.method = method;
        this.clazz = clazz;
        this.name = name;
    }

    @Override
    public Class<?> getType() {
        if (method == null) {
            throw new IllegalArgumentException("no such getter method: "
                    + clazz.getName() + '.' + name);
        }
        return method.getReturnType();
    }

    @Override
    public Object getValue(Object instance) throws Exception {
        if (method == null) {
            throw new IllegalArgumentException("no such getter method: "
                    + clazz.getName() + '.' + name);
        }
        // A null instance yields null without invoking the method.
        if (instance == null) {
            return null; // XXX: throw exception ?
        }
        return method.invoke(instance);
    }

}
