/*
 * Maps classes marked with the DTO annotation to database rows through reflection. The constructor
 * rejects unmarked classes. init then builds the base select, count, insert and delete statements
 * from QueryMaps or TableName, and fills four parallel lists: column names, getters, setters and
 * data-type codes. find, insert and update walk these lists by a shared index, converting IP and
 * date columns through Library in both directions. Filter maps are turned into SQL by QueryParser
 * and appended to the base statements, and every operation runs on a Connection the caller
 * supplies.
 */
package drabevel.resources;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import drabevel.annotations.Column;
import drabevel.annotations.DTO;
import drabevel.annotations.DataType;
import drabevel.annotations.Id;
import drabevel.annotations.QueryMaps;
import drabevel.annotations.TableName;
import drabevel.exceptions.NoQueryFoundException;
import drabevel.exceptions.UnsupportedDTOException;
import drabevel.query.EmptyResultException;
import drabevel.query.QueryParser;
import drabevel.query.UnsupportedClassException;
import drabevel.util.Library;

/**
 * 
 * This class provide CRUD operation to MySQL Database based on DTO Objects.
 * 
 *
 * @param <T>
 *            Bean Objects Name, which should be declared with DTO Annotation
 *            {@link DTO}
 */
public class DAO<T> {

	/**
	 * Bean class handled by this instance; find creates one object of it per row with newInstance,
	 * so it needs an accessible no-argument constructor.
	 */
	private final Class<T>		c;
	/**
	 * The insert field holds a template with two %s slots until the end of init, and the finished
	 * statement after that.
	 */
	private String				selectAll;
	private String				count;
	private String				insert;
	private String				delete;
	/**
	 * Taken from the Id annotation; when true the key column is left out of inserts and the
	 * generated key is written back to the bean.
	 */
	private boolean				isAutoIncrement	= false;
	private String				primaryKey;
	/**
	 * Position of the Id field among the collected columns, so it indexes columns, getters,
	 * setters and dataTypes alike.
	 */
	private int					primaryKeyIndex;
	/**
	 * Type of the Id field, used to convert the generated key before it is passed to the key's
	 * setter.
	 */
	private Class<?>			primaryKeyDataType;

	/**
	 * The lists below share one index per column: entry i of each list describes the same field,
	 * and they are all filled in the same loop in init.
	 */
	private ArrayList<String>	columns;
	private ArrayList<Method>	setters, getters;
	private ArrayList<Byte>		dataTypes;

	/**
	 * The DTO annotation is checked before init, so an unmarked class never reaches query or
	 * accessor setup.
	 */
	public DAO(final Class<T> c) throws UnsupportedDTOException, NoQueryFoundException {
		this.c = c;
		final DTO check = c.getAnnotation(DTO.class);
		if (check == null)
			throw new UnsupportedDTOException("No Annotation for DTO found");
		init();
	}

	private void init() throws NoQueryFoundException {
		final QueryMaps queries = c.getAnnotation(QueryMaps.class);
		final TableName tname = c.getAnnotation(TableName.class);
		if (queries == null && tname == null)
			throw new NoQueryFoundException("Neither QueryMaps found nor Table Name.");

		// QueryMaps values are taken first; the table name only fills the statements that are
		// still null after this.
		if (queries != null) {
			if (queries.select() != null)
				selectAll = queries.select();
			if (queries.count() != null)
				count = queries.count();
			if (queries.insert() != null)
				insert = queries.insert();
			if (queries.delete() != null)
				delete = queries.delete();
		}

		// For table users this yields "select * from users", "select count(*) from users", "insert
		// into users(%s) values (%s)" and "delete from users".
		if (tname != null) {
			if (selectAll == null)
				selectAll = "select * from " + tname.value();
			if (count == null)
				count = "select count(*) from " + tname.value();
			if (insert == null)
				insert = "insert into " + tname.value() + "(%s) values (%s)";
			if (delete == null)
				delete = "delete from " + tname.value();
		}

		if (selectAll == null || count == null || insert == null || delete == null)
			throw new NoQueryFoundException("Neither QueryMaps found nor Table Name.");

		// Only fields declared on this class itself are scanned, not inherited ones; the order
		// does not matter as long as the parallel lists stay aligned.
		final Field[] fields = c.getDeclaredFields();
		setters = new ArrayList<>();
		getters = new ArrayList<>();
		columns = new ArrayList<>();
		dataTypes = new ArrayList<>();

		// Counts only fields that were actually added to the lists, not every declared field.
		int index = 0;
		for (final Field f : fields) {
			final Column col = f.getAnnotation(Column.class);
			if (col != null) {
				final Id idColumn = f.getAnnotation(Id.class);
				// If several fields carry Id, the last one scanned decides the key.
				if (idColumn != null) {
					primaryKey = col.name();
					primaryKeyIndex = index;
					isAutoIncrement = idColumn.autoIncrement();
					primaryKeyDataType = f.getType();
				}
				final String name = f.getName();

				// For field userName the defaults become getUserName and setUserName, unless the
				// Column annotation names other methods.
				final String capitalized = name.substring(0, 1).toUpperCase() + name.substring(1);
				final String getterMethodName = (col.getterMethod() != null && !col.getterMethod().isEmpty()) ? col
						.getterMethod() : "get" + capitalized;
				final String setterMethodName = (col.setterMethod() != null && !col.setterMethod().isEmpty()) ? col
						.setterMethod() : "set" + capitalized;

				final DataType dataType = f.getAnnotation(DataType.class);

				try {
					// getMethod finds public methods only, including inherited ones. The setter
					// must take exactly the getter's return type. The setter is looked up before
					// anything is added, so a missing accessor adds nothing to any list and the
					// lists stay aligned.
					Method m = c.getMethod(getterMethodName, (Class<?>[]) null);
					setters.add(c.getMethod(setterMethodName, m.getReturnType()));
					getters.add(m);
					columns.add(col.name());
					if (dataType != null)
						dataTypes.add(dataType.value());
					else
						dataTypes.add(DataType.NONE);
					index++;
				} catch (final NoSuchMethodException ex) {
					Logger.getLogger(DAO.class.getName()).log(Level.WARNING, "No Setter/Getter Method found for field : {0}", name);
				} catch (final SecurityException ex) {
					Logger.getLogger(DAO.class.getName()).log(Level.WARNING, "Unable to access Setter/Getter Method for field : {0}", name);
				}
			}
		}

		// With columns id, name, ip and an auto-increment id, this builds "name,ip" and "?,?",
		// giving "insert into users(name,ip) values (?,?)".
		final StringBuilder columnList = new StringBuilder();
		final StringBuilder placeholders = new StringBuilder();
		index = -1;
		int added = 0;
		for (final Iterator<String> it = columns.iterator(); it.hasNext();) {
			final String next = it.next();
			index++;

			if (isAutoIncrement && index == primaryKeyIndex)
				continue;

			// Commas depend on how many entries were added, not on index, so skipping a leading
			// key column leaves no stray comma.
			if (added != 0) {
				columnList.append(",");
				placeholders.append(",");
			}
			columnList.append(next);
			placeholders.append("?");
			added++;
		}

		// If an insert string from QueryMaps has no %s, String.format ignores the extra arguments
		// and the string is used unchanged.
		insert = String.format(insert, columnList.toString(), placeholders.toString());
		Logger.getLogger(DAO.class.getName()).log(Level.INFO, "Insert Query : {0}", insert);
	}

	public T findById(final Connection con, final Object primaryKey) throws NoQueryFoundException, SQLException, InstantiationException,
			IllegalAccessException, UnsupportedClassException {
		return findById(con, primaryKey, null);
	}

	/**
	 * Throws if no field carries Id. The key is stored in the caller's filter map under the key
	 * column name, replacing any entry already there, so the map is changed by this call.
	 */
	public T findById(final Connection con, final Object primaryKey, HashMap<String, Object> filters) throws NoQueryFoundException,
			SQLException, InstantiationException, IllegalAccessException, UnsupportedClassException {
		if (this.primaryKey == null)
			throw new NoQueryFoundException("Id Annotation not found on any columns");

		if (filters == null)
			filters = new HashMap<>();
		filters.put(this.primaryKey, primaryKey);
		final List<T> res = find(con, filters, null);
		// Returns only the first matching row, or null when none match.
		if (res != null && !res.isEmpty())
			return res.get(0);
		else
			return null;
	}

	public List<T> findRange(final Connection con, final int[] range) throws SQLException, UnsupportedClassException, InstantiationException,
			IllegalAccessException {
		return find(con, null, range);
	}

	public List<T> findAll(final Connection con) throws SQLException, UnsupportedClassException, InstantiationException, IllegalAccessException {
		return find(con, null, null);
	}

	/**
	 * Finder with filter and range.
	 * 
	 * @param con
	 *            Connection
	 * @param filters
	 *            Filters (will be added to Query if not null)
	 * @param range
	 *            Range, will be added to query if not null. <br>
	 *            0th : starting offset. <br>
	 *            1st : ending offset (inclusive)
	 * @return matching objects
	 * @throws SQLException
	 * @throws UnsupportedClassException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public List<T> find(final Connection con, final HashMap<String, Object> filters, final int[] range) throws SQLException,
			UnsupportedClassException, InstantiationException, IllegalAccessException {
		// If QueryParser signals an empty result, an empty list is returned before the connection
		// is checked, so a null connection is accepted in that case.
		String sql = selectAll;
		final List<T> list = new ArrayList<>();

		try {
			sql += QueryParser.createQueryFromMap(filters);
		} catch (final EmptyResultException ex) {
			return list; // nothing to select
		}

		if (con == null)
			throw new NullPointerException("Connection is null");

		// MySQL limit takes an offset and a row count, so an inclusive range {10, 19} becomes
		// "limit 10,10".
		if (range != null)
			sql = String.format("%s limit %d,%d", sql, range[0], (range[1] - range[0]) + 1);
		Logger.getLogger(DAO.class.getName()).info(sql);

		final PreparedStatement ps = con.prepareStatement(sql);
		final ResultSet rs = ps.executeQuery();
		while (rs.next()) {
			final T obj = c.newInstance();
			// Every case below reads exactly one column name per setter, keeping the column
			// iterator in step with the setter list.
			final Iterator<String> names = columns.iterator();

			int index = -1;
			for (final Method setter : setters) {
				index++;
				try {

					switch (dataTypes.get(index)) {
					case DataType.NONE:
						// normal
						// byte and short setters are read with their own getters
						if (setter.getParameterTypes()[0] == byte.class)
							setter.invoke(obj, rs.getByte(names.next()));
						else if (setter.getParameterTypes()[0] == short.class)
							setter.invoke(obj, rs.getShort(names.next()));
						else
							setter.invoke(obj, rs.getObject(names.next(), setter.getParameterTypes()[0]));
						break;
					// IP columns are read as numbers and converted by Library.longToIp before the
					// setter gets them.
					case DataType.IP:
						// IP Address
						setter.invoke(obj, Library.longToIp(rs.getLong(names.next())));
						break;
					// Date columns are stored as long values and turned into the bean's form by
					// Library.
					case DataType.SHORT_DATE:
						// Short Date
						setter.invoke(obj, Library.getShortDate(rs.getLong(names.next())));
						break;
					case DataType.LONG_DATE:
						// Full Date
						setter.invoke(obj, Library.getLongDate(rs.getLong(names.next())));
						break;
					}

				} catch (final InvocationTargetException ex) {
					Logger.getLogger(DAO.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

			list.add(obj);
		}
		rs.close();
		ps.close();
		return list;
	}

	public int insert(final Connection con, final T data) throws SQLException, UnsupportedClassException, InstantiationException,
			IllegalAccessException, ParseException {
		if (con == null)
			throw new NullPointerException("Connection is null");
		PreparedStatement ps = null;
		// Generated keys are requested only when the key is auto-increment, since only then are
		// they read back.
		if (isAutoIncrement)
			ps = con.prepareStatement(insert, Statement.RETURN_GENERATED_KEYS);
		else
			ps = con.prepareStatement(insert);

		// JDBC parameters start at 1 and skip the omitted key, so they are counted apart from the
		// list index; with the key at index 0, name binds to parameter 1.
		int parameterIndex = 1;
		int index = -1;
		for (final Method getter : getters) {
			index++;

			if (isAutoIncrement && index == primaryKeyIndex)
				continue;

			try {

				switch (dataTypes.get(index)) {
				case DataType.NONE:
					// normal
					ps.setObject(parameterIndex++, getter.invoke(data, (Object[]) null));
					break;
				case DataType.IP:
					// IP Address
					ps.setLong(parameterIndex++, Library.ipToLong((String) getter.invoke(data, (Object[]) null)));
					break;
				case DataType.SHORT_DATE:
					// Short Date
					ps.setLong(parameterIndex++, Library.getTimeInMillisForShortDate((String) getter.invoke(data, (Object[]) null)));
					break;
				case DataType.LONG_DATE:
					// Full Date
					ps.setLong(parameterIndex++, Library.getTimeInMillis((String) getter.invoke(data, (Object[]) null)));
					break;
				}

			} catch (final InvocationTargetException ex) {
				Logger.getLogger(DAO.class.getName()).log(Level.SEVERE, null, ex);

			}

		}
		final int i = ps.executeUpdate();
		if (isAutoIncrement) {
			final ResultSet autoKeys = ps.getGeneratedKeys();
			// The first generated key is converted to the Id field's type and set on data; if the
			// database assigns 42, the bean's key setter receives 42.
			autoKeys.next();
			try {
				setters.get(primaryKeyIndex).invoke(data, autoKeys.getObject(1, primaryKeyDataType));
			} catch (final IllegalArgumentException ex) {
				Logger.getLogger(DAO.class.getName()).log(Level.SEVERE, null, ex);
			} catch (final InvocationTargetException ex) {
				Logger.getLogger(DAO.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		ps.close();
		return i;
	}

	/**
	 * Unlike the single insert, this statement does not request generated keys, so auto-increment
	 * keys are not written back to the beans. It adds one batch entry per bean and returns one
	 * update count per entry.
	 */
	public int[] insert(final Connection con, final List<T> list) throws SQLException, UnsupportedClassException, InstantiationException,
			IllegalAccessException, ParseException {
		if (con == null)
			throw new NullPointerException("Connection is null");
		PreparedStatement ps = con.prepareStatement(insert);

		for (final T data : list) {
			int parameterIndex = 1;
			int index = -1;
			for (final Method getter : getters) {
				index++;

				if (isAutoIncrement && index == primaryKeyIndex)
					continue;

				try {

					switch (dataTypes.get(index)) {
					case DataType.NONE:
						// normal
						ps.setObject(parameterIndex++, getter.invoke(data, (Object[]) null));
						break;
					case DataType.IP:
						// IP Address
						ps.setLong(parameterIndex++, Library.ipToLong((String) getter.invoke(data, (Object[]) null)));
						break;
					case DataType.SHORT_DATE:
						// Short Date
						ps.setLong(parameterIndex++, Library.getTimeInMillisForShortDate((String) getter.invoke(data, (Object[]) null)));
						break;
					case DataType.LONG_DATE:
						// Full Date
						ps.setLong(parameterIndex++, Library.getTimeInMillis((String) getter.invoke(data, (Object[]) null)));
						break;
					}

				} catch (final InvocationTargetException ex) {
					Logger.getLogger(DAO.class.getName()).log(Level.SEVERE, null, ex);
				}

			}
			ps.addBatch();
		}
		final int[] i = ps.executeBatch();
		ps.close();
		return i;
	}

	/**
	 * Selects the row by its key through a scrollable, updatable result set, writes every column
	 * into it, and saves it with updateRow. Returns 1 if the row exists and 0 if not. Unlike find
	 * and insert, getter failures are rethrown after logging.
	 */
	public int update(final Connection con, final T data) throws NoQueryFoundException, SQLException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, ParseException {
		if (primaryKey == null)
			throw new NoQueryFoundException("Id Annotation not found on any columns");

		if (con == null)
			throw new NullPointerException("Connection is null");

		final PreparedStatement ps = con.prepareStatement(selectAll + " where " + primaryKey + "=?", ResultSet.TYPE_SCROLL_SENSITIVE,
				ResultSet.CONCUR_UPDATABLE);
		try {
			// The key value comes from the bean itself, so the bean must already hold the key of
			// an existing row.
			ps.setObject(1, getters.get(primaryKeyIndex).invoke(data, (Object[]) null));
			final ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				final Iterator<String> names = columns.iterator();
				int index = -1;
				// All columns are written here, the key included, even when it is auto-increment.
				for (final Method getter : getters) {
					index++;
					try {

						switch (dataTypes.get(index)) {
						case DataType.NONE:
							rs.updateObject(names.next(), getter.invoke(data, (Object[]) null));
							break;
						case DataType.IP:
							// IP Address
							rs.updateLong(names.next(), Library.ipToLong((String) getter.invoke(data, (Object[]) null)));
							break;
						case DataType.SHORT_DATE:
							rs.updateLong(names.next(), Library.getTimeInMillisForShortDate((String) getter.invoke(data, (Object[]) null)));
							break;
						case DataType.LONG_DATE:
							rs.updateLong(names.next(), Library.getTimeInMillis((String) getter.invoke(data, (Object[]) null)));
							break;
						}

					} catch (final InvocationTargetException ex) {
						Logger.getLogger(DAO.class.getName()).log(Level.SEVERE, null, ex);
						throw ex;
					}
				}
				rs.updateRow();
				return 1;
			}
			return 0;
		} finally {
			ps.close(); // closes rs too
		}
	}

	/**
	 * Deletion with filters.
	 * 
	 * @param filters
	 *            Filters (will be added to Query if not null)
	 * @return number of deleted rows
	 * @throws SQLException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws UnsupportedClassException
	 * 
	 */
	public int deleteById(final Connection con, final Object primaryKey, HashMap<String, Object> filters) throws NoQueryFoundException,
			SQLException, InstantiationException, IllegalAccessException, UnsupportedClassException {

		// Like findById, this puts the key into the caller's filter map, so the map always has at
		// least one entry when delete checks it.
		if (this.primaryKey == null)
			throw new NoQueryFoundException("Id Annotation not found on any columns");

		if (filters == null)
			filters = new HashMap<>();
		filters.put(this.primaryKey, primaryKey);

		return delete(con, filters);
	}

	public int delete(final Connection con, final HashMap<String, Object> filters) throws SQLException, UnsupportedClassException {

		// Empty filters are refused so the base delete statement is never run without a filter
		// appended.
		if (filters == null || filters.isEmpty())
			throw new NullPointerException("Filter can't be null or empty");

		String sql = delete;

		try {
			// If QueryParser signals an empty result, 0 is returned before the connection is
			// checked.
			sql += QueryParser.createQueryFromMap(filters);
		} catch (final EmptyResultException ex) {
			return 0; // nothing to delete
		}

		if (con == null)
			throw new NullPointerException("Connection is null");
		final PreparedStatement ps = con.prepareStatement(sql);
		final int i = ps.executeUpdate();
		ps.close();
		return i;
	}

	/**
	 * With null filters the count covers whatever the base count statement selects.
	 */
	public int count(final Connection con) throws UnsupportedClassException, SQLException {
		return count(con, null);
	}

	public int count(final Connection con, final HashMap<String, Object> filters) throws UnsupportedClassException, SQLException {

		String sql = count;
		try {
			// As in find and delete, a filter that can match nothing returns 0 before any
			// statement is prepared.
			sql += QueryParser.createQueryFromMap(filters);
		} catch (final EmptyResultException ex) {
			return 0; // nothing to select
		}

		if (con == null)
			throw new NullPointerException("Connection is null");

		int count = 0;
		final PreparedStatement ps = con.prepareStatement(sql);
		final ResultSet rs = ps.executeQuery();
		// The count is read from the first column of the first row and stays 0 if no row is
		// returned.
		if (rs.next())
			count = rs.getInt(1);
		rs.close();
		ps.close();
		return count;
	}
}
