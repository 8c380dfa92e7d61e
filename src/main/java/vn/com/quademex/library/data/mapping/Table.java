package vn.com.quademex.library.data.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the table that DataContext creates and reads for an entity class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * Spliced unquoted into the SQL, so it must be a plain SQLite identifier.
	 */
	String Name();
}
