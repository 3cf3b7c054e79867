/*
 * Statement built from an Oracle change whose object type is the fixed string TYPE_BODY; the rest
 * is inherited unchanged.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class DropTypeBodyStatement extends AbstractCommonPlSqlStatement {

	public DropTypeBodyStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "TYPE_BODY";
	}
}
