/*
 * Implements the createOracleProcedure change, typed PROCEDURE. It generates one
 * CreateProcedureStatement from this change and, for rollback, returns a single
 * DropProcedureChange built from it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateProcedureStatement;

@DatabaseChange(name = "createOracleProcedure", description = "Create oracle procedure", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateProcedureChange extends AbstractCommonPlSqlChange{

    public CreateProcedureChange(){
        super();
        setObjectType("PROCEDURE");
    }
    
    public CreateProcedureChange(AbstractOracleChange change) {
        super(change);
        setObjectType("PROCEDURE");
    }
    
    /**
     * Liquibase rolls back this change by running the returned changes, here one drop of the
     * procedure.
     */
    protected Change[] createInverses() {
        DropProcedureChange inverse = new DropProcedureChange(this);
        return new Change[] { inverse }; 
    }
    
    public String getConfirmationMessage() {
        // A procedure named P_LOAD yields "Procedure P_LOAD created".
        return MessageFormat.format("Procedure {0} created", getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateProcedureStatement stmt = new CreateProcedureStatement(this);
        return new SqlStatement[] { stmt };
    }
}
