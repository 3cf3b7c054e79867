/*
 * Limits the SXML generator to a CreateOracleSxmlStatement on an Oracle database, and always takes
 * the CREATE path, so SQL comes from getCreateSqlSxml.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateOracleSxmlStatement;

public class CreateOracleSxmlGenerator extends
		AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement,
			Database database) {
		// Both checks must hold; any other database or statement is refused.
		if(database instanceof OracleDatabase && statement instanceof CreateOracleSxmlStatement) {
			return true;
		}
		return false;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}

}
