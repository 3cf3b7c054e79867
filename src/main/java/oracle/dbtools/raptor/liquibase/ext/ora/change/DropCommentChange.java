/*
 * Registers a Liquibase change, used in changelogs as dropOracleComment, that drops an Oracle
 * comment by handing itself to a single DropCommentStatement; both constructors fix the object
 * type to COMMENT, and no inverse change is supplied.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropCommentStatement;

@DatabaseChange(name = "dropOracleComment", description = "Drop oracle comment", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropCommentChange extends AbstractCommonPlSqlChange {
	
    public DropCommentChange() {
		super();
		
		setObjectType("COMMENT");
	}

	/**
	 * Copies the given change first and only then sets the type, so COMMENT replaces whatever type
	 * the source carried.
	 */
	public DropCommentChange(AbstractOracleChange change) {
		super(change);
		setObjectType("COMMENT");
	}

	@Override
    public String getConfirmationMessage() {
        // The message is fixed text and does not include the object name.
        return "Comment dropped";
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropCommentStatement statement = new DropCommentStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
