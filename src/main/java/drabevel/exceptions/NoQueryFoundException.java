/*
 * Checked, message-only exception, expected when a DTO lacks a table or id.
 */
package drabevel.exceptions;

public class NoQueryFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoQueryFoundException(String message) {
		super(message);
	}

}
