/*
 * Checked exception whose message lives in its own field rather than in the superclass, so
 * getMessage returns whatever setMessage last stored.
 */
package oracle.dbtools.raptor.liquibase.exception;

/**
 * 
 * Exception that directory cannot be created
 *
 */
public class CreateDirectoryException extends Exception {
	private static final long serialVersionUID = 1L;
	String  _message;
	
	public CreateDirectoryException(String msg) {
		_message = msg;
	}
	
	@Override
	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}
}
