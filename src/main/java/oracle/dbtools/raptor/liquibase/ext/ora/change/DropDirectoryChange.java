/*
 * Defines the dropOracleDirectory changelog change; both constructors label the object as
 * DIRECTORY, and generateStatements passes the whole change to a single DropDirectoryStatement.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropDirectoryStatement;

@DatabaseChange(name = "dropOracleDirectory", description = "Drop oracle directory", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropDirectoryChange extends AbstractCommonPlSqlChange {
	
    public DropDirectoryChange() {
		super();
		
		setObjectType("DIRECTORY");
	}

	public DropDirectoryChange(AbstractOracleChange change) {
		super(change);
		setObjectType("DIRECTORY");
	}


	/**
	 * Exactly one statement is returned per call, and the database argument plays no part in
	 * building it.
	 */
	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropDirectoryStatement statement = new DropDirectoryStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // With an object name of DATA_DIR the message reads "Directory DATA_DIR dropped".
        return MessageFormat.format("Directory {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
