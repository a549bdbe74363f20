/*
 * Turns a subquery string into " not in (subquery)" after the column key, with the text inserted
 * as given.
 */
package drabevel.filters;

public class NotInQueryFilter implements FilterInterface{
	
	private String innerQuery;

	

	public NotInQueryFilter(String innerQuery) {
		
		this.innerQuery = innerQuery;
	}



	public String getInnerQuery() {
		return innerQuery;
	}



	@Override
	public String getQuery() {
		return " not in ("+getInnerQuery()+")";
	}

}
