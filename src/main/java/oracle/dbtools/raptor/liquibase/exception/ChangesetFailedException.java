/*
 * Unchecked exception reporting a failed changeset together with the SqlStatement that was being
 * run, optionally wrapping the underlying error.
 */
package oracle.dbtools.raptor.liquibase.exception;

import liquibase.statement.SqlStatement;

public class ChangesetFailedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * Message and cause live in these fields rather than in the superclass, so getMessage and
	 * getCause read them; the two-argument constructor leaves cause null.
	 */
	private final String     message;
	private final SqlStatement sql;
	private final Throwable cause;

	public ChangesetFailedException(String message, SqlStatement sql) {
		this.message = message;
		this.sql = sql;
		cause = null;
	}

	public ChangesetFailedException(String message, SqlStatement sql,
			final Throwable cause) {
		this.message = message;
		this.sql = sql;
		this.cause = cause;
   }

	@Override
	public String getMessage() {
		return message;
	}

	public SqlStatement getSql() {
		return sql;
	}

	@Override
	public synchronized Throwable getCause() {
		return cause;
	}

}
