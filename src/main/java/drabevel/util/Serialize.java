/*
 * Turns an object into a JSON object string or a URL form string by reflection, reading only
 * fields declared on its runtime class that carry SerializeTo. Both public methods derive each key
 * and getter name the same way, call the public getter, and append a key/value pair. A field whose
 * getter is missing or throws is logged and left out. Pairs follow getDeclaredFields order, which
 * the platform does not fix.
 */
package drabevel.util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

import drabevel.annotations.utils.SerializeTo;

/**
 * Utility class to perform serialization based on annotations
 */
public class Serialize
{

	private static final Logger logger = Logger.getLogger(Serialize.class);

	/**
	 * Private constructor to prevent instantiation :)
	 */
	private Serialize()
	{
		// do nothing
	}

	/**
	 * Converts the object into JSON string
	 *
	 * @param obj the object to convert
	 * @return an equivalent JSON string of the object
	 */
	public static String asJSON(Object obj)
	{
		// A null obj throws NullPointerException here, and inherited fields are never seen.
		Class<?> c = obj.getClass();

		StringBuilder buffer = new StringBuilder();

		buffer.append("{");

		Field[] fields = c.getDeclaredFields();

		String name;
		Object value = null;

		// The comma is written only after a getter call succeeds, so skipped fields leave no stray
		// separator.
		boolean isFirst = true;

		for (Field f : fields)
		{
			SerializeTo s = f.getAnnotation(SerializeTo.class);

			if (s != null)
			{
				// The annotation name wins, and the default getter comes from that key: field
				// total with name "sum" is read through getSum.
				name = s.name().isEmpty() ? f.getName() : s.name();

				String methodName = s.getterMethod().isEmpty() ? "get"
						+ name.substring(0, 1).toUpperCase() + name.substring(1) : s.getterMethod();

				try
				{
					Method m = c.getMethod(methodName);

					value = m.invoke(obj);

					if (!isFirst)
					{
						buffer.append(",");
					}
					else
					{
						isFirst = false;
					}

					if (value == null)
					{
						buffer.append(String.format("\"%s\":null", name));
					}
					else
					{
						// assumes that numbers are not to be quoted
						if (value instanceof Number)
						{
							buffer.append(String.format("\"%s\":%s", name, value.toString()));
						}
						else
						{
							buffer.append(String.format("\"%s\":\"%s\"", name, escapeJSON(value.toString())));
						}
					}
				}
				catch (NoSuchMethodException ex)
				{
					logger.info("No getter method found for field : " + name);
				}
				catch (SecurityException ex)
				{
					logger.info(null, ex);
				}
				catch (IllegalArgumentException ex)
				{
					logger.info(null, ex);
				}
				catch (InvocationTargetException ex)
				{
					logger.info(null, ex);
				}
				catch (IllegalAccessException ex)
				{
					logger.info(null, ex);
				}
			}
		}

		buffer.append("}");

		return buffer.toString();
	}

	/**
	 * Escapes characters that would otherwise break a JSON string literal
	 */
	private static String escapeJSON(String text)
	{
		// Backslashes are doubled first so the backslashes added by the later replacements stay
		// single: a"b becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}

	/**
	 * Converts the object into URL parameters string
	 *
	 * @param obj the object to convert
	 * @return an equivalent URL parameters string of the object
	 * @throws UnsupportedEncodingException
	 */
	public static String asURLForm(Object obj) throws UnsupportedEncodingException
	{
		Class<?> c = obj.getClass();

		StringBuilder buffer = new StringBuilder();

		Field[] fields = c.getDeclaredFields();

		String name;
		Object value = null;

		boolean isFirst = true;

		for (Field f : fields)
		{
			SerializeTo s = f.getAnnotation(SerializeTo.class);

			if (s != null)
			{
				name = s.name().isEmpty() ? f.getName() : s.name();

				String methodName = s.getterMethod().isEmpty() ? "get"
						+ name.substring(0, 1).toUpperCase() + name.substring(1) : s.getterMethod();

				try
				{
					Method m = c.getMethod(methodName);

					value = m.invoke(obj);

					if (!isFirst)
					{
						buffer.append("&");
					}
					else
					{
						isFirst = false;
					}

					if (value == null)
					{
						// A null value becomes the text null, the same output as a value whose
						// toString gives "null".
						buffer.append(String.format("%s=null", name));
					}
					else
					{
						// Only the value is encoded, as ISO-8859-1, so "a b&c" becomes a+b%26c.
						buffer.append(String.format("%s=%s", name, URLEncoder.encode(value.toString(), "ISO-8859-1")));
					}
				}
				catch (NoSuchMethodException ex)
				{
					logger.info("No getter method found for field : " + name);
				}
				catch (SecurityException ex)
				{
					logger.info(null, ex);
				}
				catch (IllegalArgumentException ex)
				{
					logger.info(null, ex);
				}
				catch (InvocationTargetException ex)
				{
					logger.info(null, ex);
				}
				catch (IllegalAccessException ex)
				{
					logger.info(null, ex);
				}
			}
		}

		// With no usable annotated fields this returns an empty string, where asJSON returns {}.
		return buffer.toString();
	}
}
