/*
 * Builds a numeric range condition suffix, to follow a column name, from optional lower and upper
 * Long bounds.
 */
package drabevel.filters;

public class CompareFilter implements FilterInterface{
	
	private Long startValue;
	
	private Long endValue;

	
	
	public CompareFilter(Long startValue, Long endValue) {
		this.startValue = startValue;
		this.endValue = endValue;
	}
	
	

	public Long getStartValue() {
		return startValue;
	}



	public Long getEndValue() {
		return endValue;
	}



	@Override
	public String getQuery() {
		StringBuilder s = new StringBuilder();

		// Both bounds give an inclusive between, so 5 and 10 yield " between 5 and 10"; one bound
		// gives >= or <=; neither gives an empty string.
		if (getStartValue() != null && getEndValue() != null) {
			s.append(" between ").append(getStartValue()).append(" and ")
					.append(getEndValue());
		} else if (getStartValue() != null) {
			s.append(" >= ").append(getStartValue());
		} else if (getEndValue() != null) {
			s.append(" <= ").append(getEndValue());
		}
		return s.toString();
	}

}
