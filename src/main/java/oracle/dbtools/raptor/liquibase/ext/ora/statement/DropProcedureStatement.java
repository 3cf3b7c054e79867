/*
 * Statement built from an Oracle change whose object type is the fixed string PROCEDURE;
 * everything else comes from its PL/SQL base class.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class DropProcedureStatement extends AbstractCommonPlSqlStatement {

	public DropProcedureStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "PROCEDURE";
	}
}
