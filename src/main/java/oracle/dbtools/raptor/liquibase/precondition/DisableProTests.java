/*
 * Liquibase custom precondition whose check does nothing and throws nothing, so it never fails.
 */
package oracle.dbtools.raptor.liquibase.precondition;

import liquibase.database.Database;
import liquibase.precondition.CustomPrecondition;

// Precondition that always passes
public class DisableProTests  implements CustomPrecondition {

	@Override
	public void check(Database database) {

	}

}
