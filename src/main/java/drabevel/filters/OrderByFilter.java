/*
 * Holds a sort column and direction; QueryParser takes it out of the filter map and appends it
 * after all conditions.
 */
package drabevel.filters;

public class OrderByFilter {

	public static final String ASC = "ASC";
	public static final String DESC = "DESC";

	private String columnName;

	private String orderBy;

	/**
	 * Direction defaults to ASC.
	 */
	public OrderByFilter(String columnName) {
		this.columnName = columnName;
		this.orderBy = ASC;
	}

	public OrderByFilter(String columnName, String orderBy) {
		this.columnName = columnName;
		this.orderBy = orderBy;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getOrderBy() {
		return orderBy;
	}

}
