package oracle.dbtools.raptor.liquibase.exception;

/**
 * 
 * Exception for a database object that cannot be found
 *
 */
public class ObjectNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;


	public ObjectNotFoundException(String message) {
		super(message);
	}
}
