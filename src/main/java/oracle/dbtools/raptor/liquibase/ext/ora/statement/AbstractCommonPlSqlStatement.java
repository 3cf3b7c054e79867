/*
 * Abstract base for PL/SQL-style statements. It adds no state and only forwards each constructor
 * form (empty, from a change, or copied from another statement) to AbstractOracleStatement.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;

public abstract class AbstractCommonPlSqlStatement extends AbstractOracleStatement {

	protected AbstractCommonPlSqlStatement() {
		super();
	};

	protected AbstractCommonPlSqlStatement(AbstractOracleChange change) {
		super(change);
	};

    protected AbstractCommonPlSqlStatement(AbstractOracleStatement stmt) {
        super(stmt);
    }

}
