/*
 * Turns a subquery string into " in (subquery)" after the column key, with the text inserted as
 * given.
 */
package drabevel.filters;

public class InQueryFilter implements FilterInterface{
	
	private String innerQuery;

	

	public InQueryFilter(String innerQuery) {
		
		this.innerQuery = innerQuery;
	}



	public String getInnerQuery() {
		return innerQuery;
	}



	@Override
	public String getQuery() {
		return " in ("+getInnerQuery()+")";
	}

}
