/*
 * Statement built from an Oracle change whose object type is the fixed string JOB; the rest is
 * inherited unchanged.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreateJobStatement extends AbstractCommonPlSqlStatement {

	public CreateJobStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "JOB";
	}
}
