/*
 * Checked exception that QueryParser throws when an in-list is empty, since that condition can
 * match no rows.
 */
package drabevel.query;

public class EmptyResultException extends Exception{

	private static final long serialVersionUID = 1L;

	public EmptyResultException() {
	}

	public EmptyResultException(String message) {
		super(message);
	}

	public EmptyResultException(Throwable cause) {
		super(cause);
	}

	public EmptyResultException(String message, Throwable cause) {
		super(message, cause);
	}

}
