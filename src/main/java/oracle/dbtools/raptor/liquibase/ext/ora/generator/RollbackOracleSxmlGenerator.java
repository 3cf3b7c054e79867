/*
 * Generates rollback SQL for Oracle SXML statements. generateSql chooses create or drop depending
 * on whether the statement carries source text, stores that choice, and then hands the statement
 * to the shared superclass generator.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorChain;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;

public class RollbackOracleSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	/**
	 * Holds the choice made by the latest generateSql call, which createOrDrop returns. It is null
	 * until generateSql has run against an Oracle database, and all calls on one generator
	 * instance share it.
	 */
	AbstractCommonSxmlGenerator.ACTIONS act;

	@Override
	public ACTIONS createOrDrop() {
		return act;
	}

	/**
	 * Suppresses any processing when the database is not Oracle (e.g. null in diffs).
	 * A non-empty source is recreated, otherwise the object is dropped.
	 */
	@Override
	public Sql[] generateSql(AbstractCommonSxmlStatement stmt, Database database, SqlGeneratorChain chain) {
		if (database instanceof OracleDatabase) {
			String sxml = stmt.getSource();
			stmt.setReplaceIfExists(true);
			// A null or empty source selects DROP. Any other text, even a single space, selects
			// CREATE.
			if( (sxml !=null) && !("".equalsIgnoreCase(sxml))) {
				// The choice is stored before super.generateSql runs, so any createOrDrop call
				// made during that call sees it.
				act = ACTIONS.CREATE;
			} else {
				act = ACTIONS.DROP;
			}
			return super.generateSql(stmt, database, chain);
		}
		return null;
	}

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
		// Limits this generator to rollback statements on Oracle, although the type parameter
		// accepts any SXML statement.
		return (database instanceof OracleDatabase) && (statement instanceof RollbackOracleSxmlStatement);
	}

}
