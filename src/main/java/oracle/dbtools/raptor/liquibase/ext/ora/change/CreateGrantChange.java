/*
 * Implements the createOracleGrant change, typed GRANT. It generates a single CreateGrantStatement
 * from this change and rolls back with a DropGrantChange constructed from it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateGrantStatement;

@DatabaseChange(name = "createOracleGrant", description = "Create oracle grant", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateGrantChange extends AbstractCommonPlSqlChange{

    public CreateGrantChange(){
        super();
        setObjectType("GRANT");
    }
    
    public CreateGrantChange(AbstractOracleChange change) {
        super(change);
        // GRANT is assigned after the superclass constructor, so it is the value set last even
        // when the source change held another type.
        setObjectType("GRANT");
    }
    
    
    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateGrantStatement stmt = new CreateGrantStatement(this);
        return new SqlStatement[] { stmt };
    }

    public String getConfirmationMessage() {
        // The message reports the object name as the grant, so a change whose object name is null
        // reports "Grant null created".
        return MessageFormat.format("Grant {0} created", getObjectName());
    }

    protected Change[] createInverses() {      
        DropGrantChange inverse = new DropGrantChange(this);
        return new Change[] { inverse };
    }
}
