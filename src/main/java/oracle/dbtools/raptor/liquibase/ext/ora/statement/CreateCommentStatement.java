/*
 * Statement for a comment object. It has no fields of its own and differs from its base only by
 * reporting "COMMENT" as its object type.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreateCommentStatement extends AbstractCommonPlSqlStatement {

	public CreateCommentStatement() {
	};
	
    public CreateCommentStatement(AbstractOracleChange change) {
		super(change);
	};



	@Override
	public String getObjectType() {
		return "COMMENT";
	}

}
