package drabevel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversions between the text held by DTO fields marked with
 * {@link drabevel.annotations.DataType} and the numbers stored in the database.
 */
public class Library {

	private static final String	SHORT_DATE	= "yyyy-MM-dd";
	private static final String	LONG_DATE	= "yyyy-MM-dd HH:mm:ss";

	/**
	 * @param ip dotted IPv4 address, e.g. 10.1.2.3
	 * @return its unsigned 32-bit value
	 */
	public static long ipToLong(final String ip) {
		long value = 0;
		for (final String part : ip.split("\\.")) {
			value = (value << 8) | Integer.parseInt(part);
		}
		return value;
	}

	public static String longToIp(final long ip) {
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	public static long getTimeInMillisForShortDate(final String date) throws ParseException {
		return new SimpleDateFormat(SHORT_DATE).parse(date).getTime();
	}

	public static String getShortDate(final long millis) {
		return new SimpleDateFormat(SHORT_DATE).format(new Date(millis));
	}

	public static long getTimeInMillis(final String date) throws ParseException {
		return new SimpleDateFormat(LONG_DATE).parse(date).getTime();
	}

	public static String getLongDate(final long millis) {
		return new SimpleDateFormat(LONG_DATE).format(new Date(millis));
	}
}
