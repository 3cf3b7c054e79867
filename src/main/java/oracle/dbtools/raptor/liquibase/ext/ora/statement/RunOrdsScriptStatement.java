/*
 * PL/SQL statement built from an Oracle change, adding nothing of its own.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class RunOrdsScriptStatement extends AbstractCommonPlSqlStatement {

	public RunOrdsScriptStatement(AbstractOracleChange change) {
		super(change);
	}
}
