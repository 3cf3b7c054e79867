/*
 * Checked exception created from a message or a cause, each passed to the Exception superclass.
 */
package oracle.dbtools.raptor.liquibase.exception;

public class RollbackSqlException extends Exception {
	private static final long serialVersionUID = 1L;


	public RollbackSqlException(String message) {
		super(message);
	}

	public RollbackSqlException(Throwable cause) {
		super(cause);
	}
}
