/*
 * Marks a generator for Oracle type specifications as a create action, accepted only for a
 * CreateTypeSpecStatement on an OracleDatabase.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateTypeSpecStatement;

/**
 * CreateTypeSpecGenerator
 *
 */
public class CreateTypeSpecGenerator extends  AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// The class is typed on the broad AbstractCommonPlSqlStatement, so this instanceof test
		// alone narrows it to type-spec creation; any other statement, a null one, or another
		// database yields false.
		return database instanceof OracleDatabase && statement instanceof CreateTypeSpecStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}
	
}
