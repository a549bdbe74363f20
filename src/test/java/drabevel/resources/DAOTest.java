/*
 * Integration tests for DAO and DAOManager against a live database, reached through the
 * drabevel.url system property or a local default. One connection is opened for the whole class
 * and shared by every test. Before each test the host table is dropped and recreated, and four
 * Host rows are inserted: alpha, beta, gamma and o'neil, with hits 5, 10, 15 and 20. The expected
 * results therefore rest on ids 1 to 4 in that order. NoId, NoTable and NoDTO lack an id, a table
 * name and the DTO mark respectively, and serve to check DAOManager's errors.
 */
package drabevel.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import drabevel.annotations.Column;
import drabevel.annotations.DTO;
import drabevel.annotations.DataType;
import drabevel.annotations.Id;
import drabevel.annotations.TableName;
import drabevel.exceptions.NoQueryFoundException;
import drabevel.exceptions.UnsupportedDTOException;
import drabevel.filters.CompareFilter;
import drabevel.filters.InQueryFilter;
import drabevel.filters.NotInQueryFilter;
import drabevel.filters.OrderByFilter;
import drabevel.filters.RegexpFilter;

/**
 * Runs against the MariaDB server that scripts/mariadb.sh starts; -Ddrabevel.url points elsewhere.
 */
public class DAOTest {

	/**
	 * Maps every host column; ip, day and seen are text here but bigint columns in the table, and
	 * the round-trip test expects the text back unchanged.
	 */
	@DTO
	@TableName("host")
	public static class Host {
		@Id(autoIncrement = true)
		@Column(name = "id")
		private Long id;
		@Column(name = "name")
		private String name;
		@Column(name = "hits")
		private int hits;
		@DataType(DataType.IP)
		@Column(name = "ip")
		private String ip;
		@DataType(DataType.SHORT_DATE)
		@Column(name = "day")
		private String day;
		@DataType(DataType.LONG_DATE)
		@Column(name = "seen")
		private String seen;

		public Host() {
		}

		/**
		 * Fixes the same IP and dates for every row, so only name and hits vary between the setup
		 * rows.
		 */
		Host(String name, int hits) {
			this.name = name;
			this.hits = hits;
			ip = "10.1.2.3";
			day = "2024-02-29";
			seen = "2024-02-29 23:59:58";
		}

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getHits() { return hits; }
		public void setHits(int hits) { this.hits = hits; }
		public String getIp() { return ip; }
		public void setIp(String ip) { this.ip = ip; }
		public String getDay() { return day; }
		public void setDay(String day) { this.day = day; }
		public String getSeen() { return seen; }
		public void setSeen(String seen) { this.seen = seen; }
	}

	@DTO
	@TableName("host")
	public static class NoId {
		@Column(name = "name")
		private String name;
		@Column(name = "hits")
		private int hits;
		@DataType(DataType.IP)
		@Column(name = "ip")
		private String ip;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getHits() { return hits; }
		public String getIp() { return ip; }
		public void setIp(String ip) { this.ip = ip; }
	}

	@DTO
	public static class NoTable {
	}

	/**
	 * Lacks the DTO mark, so getDAO raises UnsupportedDTOException.
	 */
	public static class NoDTO {
	}

	private static final String URL = System.getProperty("drabevel.url", "jdbc:mysql://127.0.0.1:3307/drabevel_test?user=root");
	private static Connection con;
	/**
	 * Reassigned before each test, after the table is rebuilt.
	 */
	private DAO<Host> dao;

	@BeforeClass
	public static void connect() throws SQLException {
		con = DriverManager.getConnection(URL);
	}

	@AfterClass
	public static void close() throws SQLException {
		con.close();
	}

	@Before
	public void createTable() throws Exception {
		try (Statement st = con.createStatement()) {
			st.execute("drop table if exists host");
			// The unique, not-null name column drives both insert failures in
			// insertSetsIdAndDuplicateKeyIsRecognised. Unsigned bigint holds the full 32-bit
			// range, up to 4294967295 for the all-ones address.
			st.execute("create table host (id bigint auto_increment primary key, name varchar(50) not null unique, hits int,"
					+ " ip bigint unsigned, day bigint, seen bigint)");
		}
		dao = DAOManager.getDAO(Host.class);
		// Inserted as one list, in this order, so alpha through o'neil receive ids 1 to 4.
		dao.insert(con, Arrays.asList(new Host("alpha", 5), new Host("beta", 10), new Host("gamma", 15), new Host("o'neil", 20)));
	}

	private static List<String> names(List<Host> hosts) {
		List<String> names = new ArrayList<>();
		for (Host h : hosts)
			names.add(h.getName());
		return names;
	}

	@Test
	public void getDAOAndItsErrors() throws Exception {
		// The same instance is returned again, so DAOManager keeps one DAO per class.
		assertSame(dao, DAOManager.getDAO(Host.class));
		try {
			DAOManager.getDAO(NoDTO.class);
			fail();
		} catch (UnsupportedDTOException expected) {
		}
		try {
			DAOManager.getDAO(NoTable.class);
			fail();
		} catch (NoQueryFoundException expected) {
		}
		try {
			DAOManager.getDAO(NoId.class).findById(con, 1);
			fail();
		} catch (NoQueryFoundException expected) {
		}
		assertEquals(4, DAOManager.getDAO(NoId.class).findAll(con).size());

		// hits has no setter, so it is not mapped and ip keeps its own data type
		NoId noId = new NoId();
		noId.setName("epsilon");
		noId.setIp("10.9.8.7");
		DAOManager.getDAO(NoId.class).insert(con, noId);
		// Index 4 is the fifth row, the one just inserted, assuming findAll returns rows in id
		// order.
		assertEquals("10.9.8.7", DAOManager.getDAO(NoId.class).findAll(con).get(4).getIp());
	}

	@Test
	public void insertSetsIdAndDuplicateKeyIsRecognised() throws Exception {
		Host h = new Host("delta", 25);
		// Insert returns the affected row count and fills id with 5, because four rows already
		// exist.
		assertEquals(1, dao.insert(con, h));
		assertEquals(Long.valueOf(5), h.getId());
		assertEquals("delta", dao.findById(con, 5).getName());
		try {
			dao.insert(con, new Host("delta", 1));
			fail();
		} catch (SQLException e) {
			// Reusing the unique name delta is reported as a duplicate key.
			assertTrue(MysqlExceptionHandler.isDuplicateKey(e));
		}
		try {
			dao.insert(con, new Host(null, 1));
			fail();
		} catch (SQLException e) {
			// A null name breaks the not-null rule instead, which must not count as a duplicate
			// key.
			assertFalse(MysqlExceptionHandler.isDuplicateKey(e));
		}
	}

	@Test
	public void find() throws Exception {
		assertEquals(Arrays.asList("alpha", "beta", "gamma", "o'neil"), names(dao.findAll(con)));
		assertEquals(20, dao.findById(con, 4).getHits());
		// An absent id yields null rather than an exception.
		assertNull(dao.findById(con, 99));
		// The pair acts as offset 1 and count 2: alpha is skipped and rows 2 and 3 come back.
		assertEquals(Arrays.asList("beta", "gamma"), names(dao.findRange(con, new int[] { 1, 2 })));

		HashMap<String, Object> filters = new HashMap<>();
		filters.put("hits", new CompareFilter(10L, null));
		filters.put("name", new RegexpFilter("^[a-g]"));
		filters.put("order", new OrderByFilter("hits", OrderByFilter.DESC));
		// Hits of at least 10 keeps beta, gamma and o'neil, so the lower bound is inclusive. The
		// regexp then drops o'neil, and the descending sort gives gamma before beta.
		assertEquals(Arrays.asList("gamma", "beta"), names(dao.find(con, filters, null)));

		HashMap<String, Object> or = new HashMap<>();
		or.put("name", "o'neil");
		or.put("id", new ArrayList<>(Arrays.asList(1, 2)));
		filters = new HashMap<>();
		// Entries of the nested or map are joined with OR: name o'neil or id 1 or 2 matches alpha,
		// beta and o'neil. The sub-select then excludes id 2, leaving alpha and o'neil.
		filters.put("or", or);
		filters.put("id", new NotInQueryFilter("select 2"));
		assertEquals(Arrays.asList("alpha", "o'neil"), names(dao.find(con, filters, null)));

		filters = new HashMap<>();
		// The sub-select returns ids 3 and 4, those with hits 15 and 20.
		filters.put("id", new InQueryFilter("select id from host where hits > 12"));
		assertEquals(Arrays.asList("gamma", "o'neil"), names(dao.find(con, filters, null)));

		// An empty id list matches nothing; find, count and delete each return empty or 0 instead
		// of failing.
		filters.put("id", new ArrayList<>());
		assertTrue(dao.find(con, filters, null).isEmpty());
		assertEquals(0, dao.count(con, filters));
		assertEquals(0, dao.delete(con, filters));
	}

	@Test
	public void updateDeleteAndCount() throws Exception {
		Host h = dao.findById(con, 2);
		h.setName("bravo");
		h.setHits(11);
		assertEquals(1, dao.update(con, h));
		assertEquals("bravo", dao.findById(con, 2).getName());
		assertEquals(11, dao.findById(con, 2).getHits());
		h.setId(99L);
		// No row has id 99, so update changes 0 rows.
		assertEquals(0, dao.update(con, h));

		// with server-side statements, a statement that update leaves open stays counted
		Properties serverSide = new Properties();
		serverSide.setProperty("useServerPrepStmts", "true");
		// The status queries run on the shared connection, so only update's statements come from
		// the server-side connection.
		try (Connection server = DriverManager.getConnection(URL, serverSide); Statement st = con.createStatement()) {
			h = dao.findById(server, 2);
			// Prepared_stmt_count is server-wide, so other sessions on the same server also move
			// it. Equal readings before and after mean update left the count unchanged.
			ResultSet rs = st.executeQuery("show global status like 'Prepared_stmt_count'");
			rs.next();
			int open = rs.getInt(2);
			dao.update(server, h);
			rs = st.executeQuery("show global status like 'Prepared_stmt_count'");
			rs.next();
			assertEquals(open, rs.getInt(2));
		}

		// After alpha goes, beta (11), gamma (15) and o'neil (20) remain. An upper bound of 15
		// matches beta and gamma, so the bound is inclusive; deleting those two leaves one row.
		assertEquals(1, dao.deleteById(con, 1, null));
		HashMap<String, Object> filters = new HashMap<>();
		filters.put("hits", new CompareFilter(null, 15L));
		assertEquals(2, dao.count(con, filters));
		assertEquals(2, dao.delete(con, filters));
		assertEquals(1, dao.count(con));
	}

	@Test
	public void dataTypesRoundTrip() throws Exception {
		Host h = new Host("edge", 0);
		// The all-ones address is the largest unsigned 32-bit value, which checks the conversion
		// at its upper edge.
		h.setIp("255.255.255.255");
		dao.insert(con, h);
		h = dao.findById(con, h.getId());
		assertArrayEquals(new String[] { "255.255.255.255", "2024-02-29", "2024-02-29 23:59:58" },
				new String[] { h.getIp(), h.getDay(), h.getSeen() });
		// Row 1 still reads back the constructor's IP.
		assertEquals("10.1.2.3", dao.findById(con, 1).getIp());

		h.setIp("192.168.0.1");
		h.setDay("1999-12-31");
		h.setSeen("2000-01-01 00:00:01");
		// Update converts the new text values the same way insert does.
		dao.update(con, h);
		h = dao.findById(con, h.getId());
		assertArrayEquals(new String[] { "192.168.0.1", "1999-12-31", "2000-01-01 00:00:01" },
				new String[] { h.getIp(), h.getDay(), h.getSeen() });
	}
}
