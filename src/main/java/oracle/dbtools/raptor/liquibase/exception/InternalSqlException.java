/*
 * Checked exception built from either a message or a wrapped cause, each handed straight to
 * Exception.
 */
package oracle.dbtools.raptor.liquibase.exception;

public class InternalSqlException extends Exception {
	private static final long serialVersionUID = 1L;


	public InternalSqlException(String message) {
		super(message);
	}

	public InternalSqlException(Throwable cause) {
		super(cause);
	}
}
