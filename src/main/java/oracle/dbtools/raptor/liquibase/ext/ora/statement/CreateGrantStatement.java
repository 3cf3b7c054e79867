/*
 * PL/SQL statement built from an Oracle change; it overrides nothing, so even its object type
 * comes from the base.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreateGrantStatement extends AbstractCommonPlSqlStatement {

	public CreateGrantStatement(AbstractOracleChange change) {
		super(change);
	}
}
