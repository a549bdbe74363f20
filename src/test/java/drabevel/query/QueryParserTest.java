/*
 * Checks the where-clause text that QueryParser.createQueryFromMap builds from a filter map. In
 * plain strings, list items, QueryParserInterface values and RegexpFilter patterns, single quotes
 * and backslashes are each doubled, and a list becomes an in clause. A list holding an item of a
 * type the parser does not accept must raise UnsupportedClassException.
 */
package drabevel.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import drabevel.filters.QueryParserInterface;
import drabevel.filters.RegexpFilter;

public class QueryParserTest {

	@Test
	public void escapesQuotesAndBackslashes() throws Exception {
		HashMap<String, Object> filters = new HashMap<>();
		filters.put("name", "it's \\ here");
		assertEquals(" where name='it''s \\\\ here'", QueryParser.createQueryFromMap(filters).toString());

		// The lambda's returned text is quoted and escaped just like a plain string item.
		QueryParserInterface value = () -> "a'b";
		filters.put("name", new ArrayList<>(Arrays.asList("x\\", value)));
		assertEquals(" where name in ('x\\\\','a''b') ", QueryParser.createQueryFromMap(filters).toString());
		// An immutable List.of list renders the same way as an ArrayList.
		filters.put("name", List.of("x", value));
		assertEquals(" where name in ('x','a''b') ", QueryParser.createQueryFromMap(filters).toString());

		filters.put("name", new RegexpFilter("^o'\\d"));
		assertEquals(" where name REGEXP '^o''\\\\d'", QueryParser.createQueryFromMap(filters).toString());
	}

	@Test(expected = UnsupportedClassException.class)
	public void unsupportedListItem() throws Exception {
		HashMap<String, Object> filters = new HashMap<>();
		filters.put("id", new ArrayList<Object>(Arrays.asList(1, new Object())));
		QueryParser.createQueryFromMap(filters);
	}
}
