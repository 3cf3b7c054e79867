/*
 * Statement for a constraint. It has no fields of its own and differs from its base only by
 * reporting "CONSTRAINT" as its object type.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreateConstraintStatement extends AbstractCommonPlSqlStatement {

	public CreateConstraintStatement() {
	};
	
    public CreateConstraintStatement(AbstractOracleChange change) {
		super(change);
	};



	@Override
	public String getObjectType() {
		return "CONSTRAINT";
	}

}
