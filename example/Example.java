/*
 * Connects with the JDBC URL given as the first argument and recreates the visit table. It then
 * drives the DAO that DAOManager returns for Visit through insert, filtered find, update, count,
 * deleteById and findAll, printing rows as JSON through Serialize. Visit's annotations tie each
 * field to a column. ip and day are text in Java but bigint columns in the table, and their
 * conversion is left to the DataType marks. Each DAO call takes the open connection, and the table
 * must exist before the first insert.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;

import drabevel.annotations.Column;
import drabevel.annotations.DTO;
import drabevel.annotations.DataType;
import drabevel.annotations.Id;
import drabevel.annotations.TableName;
import drabevel.annotations.utils.SerializeTo;
import drabevel.filters.CompareFilter;
import drabevel.filters.OrderByFilter;
import drabevel.resources.DAO;
import drabevel.resources.DAOManager;
import drabevel.util.Serialize;

/**
 * Maps table visit, then inserts, finds, updates, counts and deletes its rows.
 * Argument: the JDBC URL, e.g. jdbc:mysql://127.0.0.1:3307/drabevel_test?user=root
 */
public class Example {

	@DTO
	@TableName("visit")
	public static class Visit {
		/**
		 * Left null by the three-argument constructor; the printout after the first insert expects
		 * the DAO to fill it with the generated key.
		 */
		@Id(autoIncrement = true)
		@Column(name = "id")
		@SerializeTo
		private Long id;
		@Column(name = "ip")
		@DataType(DataType.IP)
		@SerializeTo
		private String ip;
		@Column(name = "day")
		@DataType(DataType.SHORT_DATE)
		@SerializeTo
		private String day;
		@Column(name = "pages")
		@SerializeTo
		private Integer pages;

		public Visit() {
		}

		Visit(String ip, String day, int pages) {
			this.ip = ip;
			this.day = day;
			this.pages = pages;
		}

		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public String getIp() { return ip; }
		public void setIp(String ip) { this.ip = ip; }
		public String getDay() { return day; }
		public void setDay(String day) { this.day = day; }
		public Integer getPages() { return pages; }
		public void setPages(Integer pages) { this.pages = pages; }
	}

	public static void main(String[] args) throws Exception {
		// Resources close in reverse order, statement first and then connection; a missing
		// argument fails here with ArrayIndexOutOfBoundsException.
		try (Connection con = DriverManager.getConnection(args[0]); Statement st = con.createStatement()) {
			// Dropping first restarts auto-increment, so the three visits get ids 1, 2 and 3, and
			// deleteById with 3 removes the last one inserted.
			st.execute("drop table if exists visit");
			st.execute("create table visit (id bigint auto_increment primary key, ip bigint unsigned, day bigint, pages int)");

			DAO<Visit> dao = DAOManager.getDAO(Visit.class);
			Visit first = new Visit("10.1.2.3", "2026-12-01", 3);
			dao.insert(con, first);
			System.out.println("inserted id " + first.getId());
			dao.insert(con, Arrays.asList(new Visit("192.168.0.7", "2026-12-02", 8), new Visit("172.16.5.4", "2026-12-03", 1)));

			HashMap<String, Object> filters = new HashMap<>();
			// Lower bound 2 and no upper bound: of pages 3, 8 and 1 this keeps 8 and 3, printed in
			// that order by the descending sort below.
			filters.put("pages", new CompareFilter(2L, null));
			filters.put("order", new OrderByFilter("pages", OrderByFilter.DESC));
			System.out.println("visits with 2 pages or more:");
			for (Visit v : dao.find(con, filters, null))
				System.out.println("  " + Serialize.asJSON(v));

			first.setPages(4);
			// Update finds the row by id, so it writes pages 4 to row 1; the count that follows
			// still reports 3 because nothing has been deleted yet.
			dao.update(con, first);
			System.out.println("count: " + dao.count(con));
			dao.deleteById(con, 3L, null);
			System.out.println("after deleting id 3:");
			for (Visit v : dao.findAll(con))
				System.out.println("  " + Serialize.asJSON(v));
		}
	}
}
