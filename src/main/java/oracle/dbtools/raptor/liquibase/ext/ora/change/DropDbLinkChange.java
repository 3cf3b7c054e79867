/*
 * Defines the dropOracleDbLink changelog change, which marks its object type as DB_LINK and wraps
 * itself in a single DropDbLinkStatement when Liquibase asks for statements.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropDbLinkStatement;

@DatabaseChange(name = "dropOracleDbLink", description = "Drop oracle database link", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropDbLinkChange extends AbstractCommonPlSqlChange {
	
    public DropDbLinkChange() {
		super();
		
		setObjectType("DB_LINK");
	}

	/**
	 * The type is set after the copy so that DB_LINK wins over any type taken from the source
	 * change.
	 */
	public DropDbLinkChange(AbstractOracleChange change) {
		super(change);
		setObjectType("DB_LINK");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropDbLinkStatement statement = new DropDbLinkStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        return MessageFormat.format("Database Link {0} dropped", getObjectName());
    }

	/**
	 * Returning null instead of an array means this change offers no inverse change.
	 */
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
