/*
 * Abstract base for SXML statements. It adds no state and only forwards each constructor form
 * (empty, from a change, or copied from another statement) to AbstractOracleStatement.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public abstract class AbstractCommonSxmlStatement extends AbstractOracleStatement {

	protected AbstractCommonSxmlStatement() {
		super();
	};

	protected AbstractCommonSxmlStatement(AbstractOracleChange change) {
		super(change);
	};

    protected AbstractCommonSxmlStatement(AbstractOracleStatement stmt) {
        super(stmt);
    }

}
