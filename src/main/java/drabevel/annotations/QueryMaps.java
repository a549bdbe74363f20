package drabevel.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * QueryMaps Indicates that this class have a methods mapped to current entity
 * Using name of the query as index
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface QueryMaps {
	public QueryMap[] value() default {};
	public String select();
	public String count();
	public String insert();
	public String delete();
}
