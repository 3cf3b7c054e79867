/*
 * Marks a generator for package specifications as a drop action, accepted only for a
 * DropPackageSpecStatement on an OracleDatabase.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropPackageSpecStatement;

/**
 * DropPackageSpecGenerator
 *
 */
public class DropPackageSpecGenerator extends  AbstractCommonPlSqlGenerator<DropPackageSpecStatement> {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement, Database database) {
		// The parameter is the broader AbstractCommonPlSqlStatement even though the class is typed
		// on DropPackageSpecStatement, so this test is what turns away other statement kinds; null
		// or another database gives false.
		return database instanceof OracleDatabase && statement instanceof DropPackageSpecStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}

}
