/*
 * Marks a generator for Oracle type specifications as a drop action, accepted only for a
 * DropTypeSpecStatement on an OracleDatabase.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropTypeSpecStatement;

/**
 * DropTypeSpecGenerator
 *
 */
public class DropTypeSpecGenerator extends AbstractCommonPlSqlGenerator<DropTypeSpecStatement> {

	@Override
	public ACTIONS createOrDrop() {
		// DROP is returned whatever the statement holds.
		return ACTIONS.DROP;
	}

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// The parameter is the broader AbstractCommonPlSqlStatement, so this instanceof test turns
		// away other statement kinds; null or a non-Oracle database gives false.
		return database instanceof OracleDatabase && statement instanceof DropTypeSpecStatement;
	}

}
