package oracle.dbtools.raptor.liquibase.exception;

/**
 * 
 * Exception for use with generic Liquibase problems
 *
 */
public class GenericLbException extends Exception {
	private static final long serialVersionUID = 1L;


	public GenericLbException(String message) {
		super(message);
	}

	public GenericLbException(Throwable cause) {
		super(cause);
	}
}
