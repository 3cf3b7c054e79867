package oracle.dbtools.raptor.liquibase.exception;

/**
 * 
 * Exception for a connection that is missing or no longer valid
 *
 */
public class BadConnectionException extends Exception {
	private static final long serialVersionUID = 1L;


	public BadConnectionException(String message) {
		super(message);
	}
}
