/*
 * Checks Serialize output for fields marked SerializeTo. JSON escapes embedded double quotes and
 * writes null unquoted. URL form turns spaces into + and quotes and ampersands into percent codes.
 * The name and getterMethod attributes rename a field and choose its getter.
 */
package drabevel.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import drabevel.annotations.utils.SerializeTo;

public class SerializeTest {

	public static class Item {
		@SerializeTo
		private final int id = 7;
		@SerializeTo(name = "title", getterMethod = "getName")
		private final String name = "say \"hi\" & go";
		@SerializeTo
		private final String note = null;

		public int getId() { return id; }
		public String getName() { return name; }
		public String getNote() { return note; }
	}

	@Test
	public void jsonAndURLForm() throws Exception {
		assertEquals("{\"id\":7,\"title\":\"say \\\"hi\\\" & go\",\"note\":null}", Serialize.asJSON(new Item()));
		assertEquals("id=7&title=say+%22hi%22+%26+go&note=null", Serialize.asURLForm(new Item()));
	}
}
