/*
 * Checked, message-only exception, thrown for filter values of unsupported types.
 */
package drabevel.query;

public class UnsupportedClassException extends Exception{

	private static final long serialVersionUID = 1L;

	public UnsupportedClassException(String message) {
		super(message);
	}

}
