/*
 * Limits the PL/SQL generator base to a CreateFunctionStatement on an Oracle database, and always
 * asks it for creation rather than drop SQL.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateFunctionStatement;

public class CreateFunctionGenerator extends AbstractCommonPlSqlGenerator<AbstractCommonPlSqlStatement> {

	@Override
	public boolean supports(AbstractCommonPlSqlStatement statement,
			Database database) {
		// Both checks must hold; any other database or statement is refused.
		if(database instanceof OracleDatabase && statement instanceof CreateFunctionStatement) {
			return true;
		}
		return false;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.CREATE;
	}

}
