/*
 * Checked exception with the four usual Exception constructors, so callers must catch or declare
 * it wherever it is thrown.
 */
package drabevel.exceptions;

public class UnsupportedDTOException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnsupportedDTOException() {
	}

	public UnsupportedDTOException(String message) {
		super(message);
	}

	public UnsupportedDTOException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedDTOException(Throwable cause) {
		super(cause);
	}

}
