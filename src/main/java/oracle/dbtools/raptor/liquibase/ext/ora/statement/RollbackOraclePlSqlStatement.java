/*
 * PL/SQL statement that can be built either from an Oracle change or from an existing Oracle
 * statement, adding no behavior.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class RollbackOraclePlSqlStatement extends AbstractCommonPlSqlStatement {

	public RollbackOraclePlSqlStatement(AbstractOracleChange change) {
		super(change);
	}

	public RollbackOraclePlSqlStatement(AbstractOracleStatement stmt) {
		super(stmt);
	}
}
