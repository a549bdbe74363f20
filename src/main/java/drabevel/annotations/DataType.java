/*
 * Marks a field at runtime with a byte kind code; value() defaults to NONE, one of the four
 * constants declared here.
 */
package drabevel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataType {

	public static final byte NONE = 0;

	public static final byte IP = 1;

	public static final byte SHORT_DATE = 2;

	public static final byte LONG_DATE = 3;

	byte value() default NONE;
}
