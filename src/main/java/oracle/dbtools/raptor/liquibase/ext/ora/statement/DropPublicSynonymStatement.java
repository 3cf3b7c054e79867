/*
 * Statement built from an Oracle change whose object type is the fixed string PUBLIC_SYNONYM;
 * everything else comes from its PL/SQL base class.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class DropPublicSynonymStatement extends AbstractCommonPlSqlStatement {

	public DropPublicSynonymStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "PUBLIC_SYNONYM";
	}
}
