/*
 * Implements the createOracleDirectory change. Instances carry object type DIRECTORY and produce
 * one CreateDirectoryStatement that is given this change. For rollback they invert to a
 * DropDirectoryChange.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateDirectoryStatement;

@DatabaseChange(name = "createOracleDirectory", description = "Create oracle diretory", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateDirectoryChange extends AbstractCommonPlSqlChange{
    public CreateDirectoryChange(AbstractOracleChange change) {
        super(change);
        setObjectType("DIRECTORY");
    }

    /**
     * The superclass no-argument constructor runs implicitly before the type is set, just as the
     * explicit super() calls do in the other create changes.
     */
    public CreateDirectoryChange() {
        setObjectType("DIRECTORY");
    }

    protected Change[] createInverses() {
        return new Change[] { new DropDirectoryChange(this) };
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateDirectoryStatement stmt = new CreateDirectoryStatement(this);
        return new SqlStatement[] { stmt };
    }

    public String getConfirmationMessage() {
        // A directory named DATA_DIR gives "Directory DATA_DIR created".
        return MessageFormat.format("Directory {0} created", getObjectName());
    }
}
