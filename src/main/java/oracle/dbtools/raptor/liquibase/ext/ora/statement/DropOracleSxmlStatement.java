/*
 * SXML statement built from an Oracle change; it overrides nothing of its SXML base.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public class DropOracleSxmlStatement extends AbstractCommonSxmlStatement {

	public DropOracleSxmlStatement(AbstractOracleChange change) {
		super(change);
	}
}
