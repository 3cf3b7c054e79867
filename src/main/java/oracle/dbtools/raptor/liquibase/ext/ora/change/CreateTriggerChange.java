/*
 * Implements the createOracleTrigger change, typed TRIGGER. Its statement generation returns one
 * CreateTriggerStatement made from this change, and its rollback is one DropTriggerChange made
 * from it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateTriggerStatement;

@DatabaseChange(name = "createOracleTrigger", description = "CREATE ORACLE TRIGGER", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateTriggerChange extends AbstractCommonPlSqlChange{

    public CreateTriggerChange(){
        super();
        setObjectType("TRIGGER");
    }

    public CreateTriggerChange(AbstractOracleChange change) {
        super(change);
        // TRIGGER is set after the superclass constructor, so it is the last object type set on a
        // change built from another.
        setObjectType("TRIGGER");
    }
    
    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateTriggerStatement stmt = new CreateTriggerStatement(this);
        return new SqlStatement[] { stmt };
    }

    public String getConfirmationMessage() {
        // A trigger named TRG_AUDIT gives "Trigger TRG_AUDIT Created", capitalised as written.
        return MessageFormat.format("Trigger {0} Created", getObjectName());
    }
    
    protected Change[] createInverses() {      
        DropTriggerChange inverse = new DropTriggerChange(this);
        return new Change[] { inverse };
    }

}
