/*
 * Implements the createOraclePublicSynonym change. It uses the same SYNONYM object type as
 * CreateSynonymChange, so what sets the two apart is the CreatePublicSynonymStatement it generates
 * and the DropPublicSynonymChange it returns for rollback.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreatePublicSynonymStatement;

@DatabaseChange(name="createOraclePublicSynonym", description = "Create oracle Publicsynonym", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreatePublicSynonymChange extends AbstractCommonPlSqlChange {

    public CreatePublicSynonymChange(){
        super();
        setObjectType("SYNONYM");
    }

    public CreatePublicSynonymChange(AbstractOracleChange change) {
        super(change);
        setObjectType("SYNONYM");
    }
    
    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreatePublicSynonymStatement stmt = new CreatePublicSynonymStatement(this);
        return new SqlStatement[] { stmt };
    }

    public String getConfirmationMessage() {
        // A synonym named EMP yields "Public Synonym EMP created".
        return MessageFormat.format("Public Synonym {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {      
        // The public drop change is returned here, not DropSynonymChange; the shared SYNONYM type
        // would not tell them apart.
        DropPublicSynonymChange inverse = new DropPublicSynonymChange(this);
        return new Change[] { inverse };
    }

}
