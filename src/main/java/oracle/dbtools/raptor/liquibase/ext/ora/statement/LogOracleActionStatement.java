/*
 * PL/SQL statement that can be built empty or from an Oracle change, adding nothing to its base.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class LogOracleActionStatement extends AbstractCommonPlSqlStatement {

	public LogOracleActionStatement() {
	}

	public LogOracleActionStatement(AbstractOracleChange change) {
		super(change);
	}
}
