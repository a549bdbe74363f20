/*
 * Supplies a value that QueryParser escapes and quotes as a string literal.
 */
package drabevel.filters;

public interface QueryParserInterface {
	public String getFilterValue();
}
