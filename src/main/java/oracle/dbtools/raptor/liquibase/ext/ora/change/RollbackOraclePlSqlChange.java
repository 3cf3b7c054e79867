/*
 * Wraps a PL/SQL object change as the Liquibase change rollbackOraclePlSqlChange. Running it
 * yields one RollbackOraclePlSqlStatement, which is built from this change itself.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;

@DatabaseChange(name="rollbackOraclePlSqlChange", description = "Rollback PlSql Object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RollbackOraclePlSqlChange extends AbstractCommonPlSqlChange {

    public RollbackOraclePlSqlChange() {};
    
    public RollbackOraclePlSqlChange(AbstractOracleChange change)
    {
    	super(change);
    };

	@Override
	protected Change[] createInverses() {
		// Returning null means no inverse change is derived for this change.
		return null;
	}

 
    @Override
    public SqlStatement[] generateStatements(Database database) {
        RollbackOraclePlSqlStatement stmt = new RollbackOraclePlSqlStatement(this);
        return new SqlStatement[]{stmt};
    }
    
    @Override
    public String getConfirmationMessage() {
        // Source type and object name fill the message, so PACKAGE and EMP_PKG give "Rollback
        // completed successfully for PACKAGE EMP_PKG".
        return MessageFormat.format("Rollback completed successfully for {0} {1}", getSourceType(), getObjectName());
    }
}
