/*
 * Implements the createOracleFunction change, typed FUNCTION. Statement generation wraps this
 * change in one CreateFunctionStatement, and rollback is a DropFunctionChange built from it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateFunctionStatement;

@DatabaseChange(name = "createOracleFunction", description = "Create oracle function", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateFunctionChange extends AbstractCommonPlSqlChange{
    public CreateFunctionChange(){
        super();
        setObjectType("FUNCTION");
    }
    
    public CreateFunctionChange(AbstractOracleChange change) {
        super(change);
        setObjectType("FUNCTION");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // The database argument is not used here; the statement is constructed from this change
        // alone, so every database gets the same statement.
        CreateFunctionStatement stmt = new CreateFunctionStatement(this);
        return new SqlStatement[] { stmt };
    }
    
    public String getConfirmationMessage() {
        // A function named CALC_TAX yields the message "Function CALC_TAX created".
        return MessageFormat.format("Function {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {
        return new Change[]{new DropFunctionChange(this)};
    }
}
