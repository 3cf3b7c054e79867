/*
 * Statement built from an Oracle change whose object type is the fixed string TYPE_SPEC;
 * everything else comes from its PL/SQL base class.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreateTypeSpecStatement extends AbstractCommonPlSqlStatement {

	public CreateTypeSpecStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "TYPE_SPEC";
	}
}
