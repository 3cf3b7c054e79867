/*
 * Defines the LogOracleActionChange changelog change, which marks its object type as SCRIPT and
 * produces a single LogOracleActionStatement built from this change; it supplies no inverse and
 * reports an empty confirmation message.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleActionStatement;

@DatabaseChange(name = "LogOracleActionChange", description = "Log Oracle Extention Action", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class LogOracleActionChange extends AbstractCommonPlSqlChange {
	public LogOracleActionChange() {
		super();

		setObjectType("SCRIPT"); //$NON-NLS-1$
	}

	/**
	 * SCRIPT is set after the copy, overriding any object type of the source change.
	 */
	public LogOracleActionChange(AbstractOracleChange change) {
		super(change);

		setObjectType("SCRIPT"); //$NON-NLS-1$
	}
	
	@Override
	protected Change[] createInverses() {
		return null;
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {

		LogOracleActionStatement stmt = new LogOracleActionStatement(this);

        return new SqlStatement[]{stmt};
	}

	@Override
	public String getConfirmationMessage() {
		// An empty string rather than null is returned as the confirmation.
		return "";
	}
}
