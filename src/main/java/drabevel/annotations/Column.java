package drabevel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used for mapping entity Java variables(members) to Database Column
 * it also provides getter/setter functionalities
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	/**
	 * Column Name in Database
	 * 
	 * @return name of the column in Database
	 */
	String name();

	/**
	 * Allows you to specify a custom method of getting value for the variable
	 * @return getter method if present
	 */
	String getterMethod() default "";

	/**
	 * Allows you to specify a custom method of setting value for the variable
	 * @return setter method if present
	 */
	String setterMethod() default "";
}
