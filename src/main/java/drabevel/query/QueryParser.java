/*
 * Turns a map of column names to values into a SQL condition string, choosing the operator from
 * each value's type. Nested maps under the keys "or" and "and" recurse into parenthesised groups,
 * an OrderByFilter entry is held back and appended last, and a leading where can be added. Entries
 * follow HashMap iteration order, so the order of the conditions is unspecified.
 */
package drabevel.query;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import drabevel.filters.FilterInterface;
import drabevel.filters.OrderByFilter;
import drabevel.filters.QueryParserInterface;

public class QueryParser {

	/**
	 * Joins conditions with and, and prefixes where when any condition is produced.
	 */
	public static StringBuffer createQueryFromMap(
			HashMap<String, Object> filters) throws UnsupportedClassException,
			EmptyResultException {
		return createQueryFromMap(filters, true, true);
	}

	/**
	 * Omits the where prefix; the nested or/and groups are built through this overload.
	 */
	public static StringBuffer createQueryFromMap(
			HashMap<String, Object> filters, boolean isJoinWithAnd)
			throws UnsupportedClassException, EmptyResultException {
		return createQueryFromMap(filters, isJoinWithAnd, false);

	}

	public static StringBuffer createQueryFromMap(
			HashMap<String, Object> filters, boolean isJoinWithAnd,
			boolean appendWhere) throws UnsupportedClassException,
			EmptyResultException {
		StringBuffer sql = new StringBuffer();
		if (filters != null) {
			// isFirst decides whether a joiner goes before the next condition; an OrderByFilter
			// entry leaves it untouched because it writes nothing here.
			boolean isFirst = true;
			OrderByFilter orderBy = null;
			for (Map.Entry<String, Object> entry : filters.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (value instanceof OrderByFilter) {
					orderBy = (OrderByFilter) value;
					continue;
				}
				if (!isFirst) {
					if (isJoinWithAnd) {
						sql.append(" and ");
					} else {
						sql.append(" or ");
					}
				}
				// The nested map is copied into a HashMap, built with or joins (and joins in the
				// next branch) and no where, then parenthesised, so {or:{a:1,b:2}} gives (a=1 or
				// b=2) in some order.
				if (key.equals("or") && value instanceof Map<?, ?>) {
					sql.append("(");
					sql.append(createQueryFromMap(new HashMap<>((Map<String, Object>) value),
							false));
					sql.append(")");
					isFirst = false;
				} else if (key.equals("and") && value instanceof Map<?, ?>) {
					sql.append("(");
					sql.append(createQueryFromMap(new HashMap<>((Map<String, Object>) value),
							true));
					sql.append(")");
					isFirst = false;
				}

				else if (value instanceof String) {
					isFirst = false;
					sql.append(key).append("='").append(escape(value)).append("'");
					continue;
				} else if (value instanceof Number) {
					isFirst = false;
					sql.append(key).append("=").append(value);
				} else if (value instanceof List<?>) {
					List<?> list = (List<?>) value;
					// An empty list would produce "in ()", which SQL rejects, so
					// EmptyResultException is thrown instead.
					if (list.size() == 0) {
						throw new EmptyResultException("Empty Result");
					}
					isFirst = false;
					sql.append(key).append(" in (");
					Iterator<?> iterator = list.iterator();
					while (iterator.hasNext()) {
						Object next = iterator.next();
						// Strings and QueryParserInterface values are escaped and quoted, numbers
						// are written bare, so ["x",3] gives key in ('x',3) ; any other element
						// type throws UnsupportedClassException.
						if (next instanceof String) {
							sql.append("'").append(escape(next)).append("'");
						} else if (next instanceof Number) {
							sql.append(next);
						} else if (next instanceof QueryParserInterface) {
							sql.append("'")
									.append(escape(((QueryParserInterface) next)
											.getFilterValue())).append("'");
						} else {
							throw new UnsupportedClassException(
									"Invalid class. It must be a String  or child of Number,QueryParserInterface");
						}
						if (iterator.hasNext()) {
							sql.append(",");
						}

					}

					sql.append(") ");
				} else if (value instanceof QueryParserInterface) {
					isFirst = false;
					sql.append(key).append("='")
							.append(escape(((QueryParserInterface) value).getFilterValue()))
							.append("'");

				} else if (value instanceof FilterInterface) {
					isFirst = false;
					FilterInterface f = (FilterInterface) value;
					sql.append(key).append(f.getQuery());
				} else {
					isFirst = false;
					sql.append(key).append("=").append(value);
				}
			}
			// where is inserted only after the loop, so output with no conditions stays empty;
			// order by follows even then.
			if (appendWhere && sql.length() > 0) {
				sql.insert(0, " where ");
			}

			if (orderBy != null) {
				sql.append(" order by ").append(orderBy.getColumnName())
						.append(" ").append(orderBy.getOrderBy());
			}
		}
		return sql;
	}

	/**
	 * Doubles backslashes and single quotes after String.valueOf, so null becomes the text null
	 * and it's becomes it''s.
	 */
	private static String escape(Object value) {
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
