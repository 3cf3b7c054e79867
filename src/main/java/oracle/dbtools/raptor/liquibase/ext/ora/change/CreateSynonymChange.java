/*
 * Implements the createOracleSynonym change, typed SYNONYM like the public variant. It emits one
 * CreateSynonymStatement built from this change and rolls back through a DropSynonymChange rather
 * than the public drop.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateSynonymStatement;

@DatabaseChange(name = "createOracleSynonym", description = "Create oracle synonym", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateSynonymChange extends AbstractCommonPlSqlChange{

    public CreateSynonymChange(){
        super();
        setObjectType("SYNONYM");
    }
    
    public CreateSynonymChange(AbstractOracleChange change) {
        super(change);
        setObjectType("SYNONYM");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // No check of the database type is made before the statement is built.
        CreateSynonymStatement stmt = new CreateSynonymStatement(this);
        return new SqlStatement[] { stmt };
    }

    public String getConfirmationMessage() {
        // A synonym named EMP_SYN yields "Synonym EMP_SYN created".
        return MessageFormat.format("Synonym {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {      
        DropSynonymChange inverse = new DropSynonymChange(this);
        return new Change[] { inverse };
    }
}
