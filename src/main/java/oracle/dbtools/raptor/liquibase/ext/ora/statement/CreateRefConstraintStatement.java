/*
 * Statement built from an Oracle change whose object type is the fixed string REF_CONSTRAINT, with
 * the underscore; everything else is inherited.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreateRefConstraintStatement extends AbstractCommonPlSqlStatement {

	public CreateRefConstraintStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "REF_CONSTRAINT";
	}
}
