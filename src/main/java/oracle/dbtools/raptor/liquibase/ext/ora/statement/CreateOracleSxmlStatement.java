/*
 * SXML statement built from an Oracle change, overriding nothing and taking all of its behavior
 * from the SXML base.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class CreateOracleSxmlStatement extends AbstractCommonSxmlStatement {

	public CreateOracleSxmlStatement(AbstractOracleChange change) {
		super(change);
	}
}
