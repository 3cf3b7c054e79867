/*
 * SXML statement built either empty or from an existing Oracle statement.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

public class RollbackOracleSxmlStatement extends AbstractCommonSxmlStatement {

	public RollbackOracleSxmlStatement() {
	}

	public RollbackOracleSxmlStatement(AbstractOracleStatement stmt) {
		super(stmt);
	}
}
