/*
 * Statement for a database link, built empty or from a CreateDbLinkChange. Its only behaviour of
 * its own is reporting "DB_LINK" as the object type.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.statement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateDbLinkChange;

public class CreateDbLinkStatement extends AbstractCommonPlSqlStatement {

	public CreateDbLinkStatement() {
	};

	public CreateDbLinkStatement(CreateDbLinkChange change) {
		super(change);
	};

	@Override
	public String getObjectType() {
			return "DB_LINK";
	}
}
