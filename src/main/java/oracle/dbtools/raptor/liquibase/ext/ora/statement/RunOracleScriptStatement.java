/*
 * PL/SQL statement built from an Oracle change, with no behavior beyond its base.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class RunOracleScriptStatement extends AbstractCommonPlSqlStatement {

	public RunOracleScriptStatement(AbstractOracleChange change) {
		super(change);
	}
}
