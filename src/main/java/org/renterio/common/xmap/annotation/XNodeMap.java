package org.renterio.common.xmap.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used on a field of type {@link java.util.Map}.
 *
 */
@XMemberAnnotation(3)
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface XNodeMap {

    /**
     * The node path.
     */
    String value();

    /**
     * Set to {@code true} to trim content text, applies to {@link XNode}.
     */
    boolean trim() default true;

    /**
     * Content html unescaping, applies to {@link XNode}.
     */
    boolean cdata() default false;

    /**
     * A node's path relative to enclosing element with value {@code value()}, that returns a {@link String} to be used
     * as a key.
     */
    String key();

    /**
     * Map type.
     */
    Class type();

    /**
     * Map values component type.
     */
    Class componentType();

}
