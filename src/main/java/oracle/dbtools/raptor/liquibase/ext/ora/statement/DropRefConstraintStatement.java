/*
 * Statement built from an Oracle change whose object type is the fixed string REFCONSTRAINT,
 * without an underscore; the rest is inherited.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class DropRefConstraintStatement extends AbstractCommonPlSqlStatement {

	public DropRefConstraintStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "REFCONSTRAINT";
	}
}
