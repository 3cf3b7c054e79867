/*
 * Defines the createOracleComment changelog change. Each instance is tagged with object type
 * COMMENT and generates one CreateCommentStatement from itself. On rollback it inverts to a
 * DropCommentChange built from the same change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateCommentStatement;

@DatabaseChange(name = "createOracleComment", description = "Create oracle comment", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateCommentChange extends AbstractCommonPlSqlChange{
    
    public CreateCommentChange(){
        super();
        setObjectType("COMMENT");
    }
    
    public CreateCommentChange(AbstractOracleChange change){
        super( change);
        // COMMENT is set after the superclass constructor runs, so it is the last object type set,
        // whichever change is passed in.
        setObjectType("COMMENT");
    }
    
    /**
     * Unlike the other create changes, the message is fixed and does not name the object.
     */
    public String getConfirmationMessage() {
        return "Comment created";
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateCommentStatement statement = new CreateCommentStatement(this);
        return new SqlStatement[] { statement };
    }
    
    protected Change[] createInverses() {      
        DropCommentChange inverse = new DropCommentChange(this);
        return new Change[] { inverse };
    }
}
