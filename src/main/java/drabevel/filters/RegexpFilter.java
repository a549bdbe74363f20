/*
 * Produces a REGEXP test with the pattern escaped and wrapped in single quotes.
 */
package drabevel.filters;

public class RegexpFilter implements FilterInterface{
	
	private String regExp;

	public RegexpFilter(String regExp) {
		this.regExp = regExp;
	}

	public String getRegExp() {
		return regExp;
	}

	@Override
	public String getQuery() {
		return " REGEXP '"+escape(getRegExp())+"'";
	}

	/**
	 * Doubles each backslash and single quote, so it's becomes it''s; a null pattern becomes the
	 * text null.
	 */
	private static String escape(String value) {
		String s = String.valueOf(value);
		StringBuilder b = new StringBuilder(s.length() + 8);
		for (char c : s.toCharArray()) {
			if (c == '\\' || c == '\'') {
				b.append(c);
			}
			b.append(c);
		}
		return b.toString();
	}
	
	

}
