/*
 * Defines the LogOracleSyncChange changelog change, shaped like the action-logging change but
 * emitting a LogOracleSyncStatement built from this change; its object type is SCRIPT and it has
 * no inverse.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleSyncStatement;

@DatabaseChange(name = "LogOracleSyncChange", description = "Log Oracle Extention Sync", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class LogOracleSyncChange extends AbstractCommonPlSqlChange {
	public LogOracleSyncChange() {
		super();

		setObjectType("SCRIPT"); //$NON-NLS-1$
	}

	/**
	 * The source change is copied first, then its object type is replaced by SCRIPT.
	 */
	public LogOracleSyncChange(AbstractOracleChange change) {
		super(change);

		setObjectType("SCRIPT"); //$NON-NLS-1$
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {

		LogOracleSyncStatement stmt = new LogOracleSyncStatement(this);

        return new SqlStatement[]{stmt};
	}

	@Override
	public String getConfirmationMessage() {
		// Returns an empty string, not null, as the confirmation text.
		return "";
	}
}
