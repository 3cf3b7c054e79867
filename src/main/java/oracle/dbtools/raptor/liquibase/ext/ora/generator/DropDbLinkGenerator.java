/*
 * Marks a generator for database-link statements as a drop action, accepted only for a
 * DropDbLinkStatement on an OracleDatabase.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropDbLinkStatement;

/**
 * DropDbLinkGenerator
 *
 */
public class DropDbLinkGenerator extends AbstractCommonPlSqlGenerator<DropDbLinkStatement> {

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// The ternary returns false for any non-Oracle database before the statement is looked at,
		// so it behaves the same as joining both tests with &&; a null statement also gives false.
		return database instanceof OracleDatabase ? statement instanceof DropDbLinkStatement : false;
	}

}
