/*
 * Statement built from an Oracle change whose object type is the fixed string DB_LINK; the rest is
 * inherited unchanged.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class DropDbLinkStatement extends AbstractCommonPlSqlStatement {

	public DropDbLinkStatement(AbstractOracleChange change) {
		super(change);
	}

	@Override
	public String getObjectType() {
		return "DB_LINK";
	}
}
