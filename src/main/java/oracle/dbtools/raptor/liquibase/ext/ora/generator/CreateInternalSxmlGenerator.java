/*
 * Limits the SXML generator to a CreateInternalSxmlStatement on Oracle and always takes the CREATE
 * path.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;

public class CreateInternalSxmlGenerator extends AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	@Override
	public ACTIONS createOrDrop() {
		// With this statement type, the base class substitutes the Liquibase schema rather than
		// the owner's.
		return ACTIONS.CREATE;
	}

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement,
			Database database) {
		if(database instanceof OracleDatabase && statement instanceof CreateInternalSxmlStatement) {
			return true;
		}
		return false;
	}

}
