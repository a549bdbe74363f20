/*
 * Supplies a condition suffix that QueryParser appends directly after the map key.
 */
package drabevel.filters;

public interface FilterInterface {
	String getQuery();
}
