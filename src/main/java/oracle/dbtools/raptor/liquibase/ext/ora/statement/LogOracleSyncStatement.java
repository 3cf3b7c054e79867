/*
 * PL/SQL statement built from an Oracle change, adding nothing of its own to the base.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class LogOracleSyncStatement extends AbstractCommonPlSqlStatement {

	public LogOracleSyncStatement(AbstractOracleChange change) {
		super(change);
	}
}
