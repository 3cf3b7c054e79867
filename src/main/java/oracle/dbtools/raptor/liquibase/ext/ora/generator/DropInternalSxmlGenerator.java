/*
 * Marks a generator for internal SXML statements as a drop action, accepted only for a
 * DropInternalSxmlStatement on an OracleDatabase.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropInternalSxmlStatement;

/**
 * DropInternalSxmlGenerator
 *
 */
public class DropInternalSxmlGenerator extends  AbstractCommonSxmlGenerator<AbstractCommonSxmlStatement> {

	@Override
	public boolean supports(AbstractCommonSxmlStatement statement, Database database) {
		// The class is typed on the broad AbstractCommonSxmlStatement, so this check alone limits
		// it to DropInternalSxmlStatement; any other statement, a null one, or another database
		// yields false.
		return database instanceof OracleDatabase && statement instanceof DropInternalSxmlStatement;
	}

	@Override
	public ACTIONS createOrDrop() {
		return ACTIONS.DROP;
	}
	

}
