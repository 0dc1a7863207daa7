package org.renterio.common.xmap;

/**
 * Reads one property of an object.
 */
public interface XGetter {

    /**
     * The type of the property.
     */
    Class<?> getType();

    /**
     * The value of the property in the given instance.
     */
    Object getValue(Object instance) throws Exception;

}
