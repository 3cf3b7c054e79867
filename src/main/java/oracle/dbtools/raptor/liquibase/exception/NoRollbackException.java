/*
 * Checked exception with only the default constructor; getMessage returns null until setMessage
 * stores a message.
 */
package oracle.dbtools.raptor.liquibase.exception;

public class NoRollbackException extends Exception {
	private static final long serialVersionUID = 1L;
    String Message;

	@Override
	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}
}
