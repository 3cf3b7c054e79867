/*
 * Liquibase change registered as createOracleRefConstraint that, when run, yields one
 * CreateRefConstraintStatement built from the change itself, ignoring the database argument. Its
 * inverse is a DropRefConstraintChange built from this same object, so rollback works from the
 * same settings.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateRefConstraintStatement;

@DatabaseChange(name = "createOracleRefConstraint", description = "Create oracle Ref Constraint", priority = 99)
public class CreateRefConstraintChange extends AbstractCommonPlSqlChange{
    public CreateRefConstraintChange(){
        super();
        setObjectType("REFCONSTRAINT");
    }

    public CreateRefConstraintChange(AbstractOracleChange change) {
        super(change);
        // Setting the type after super(change) means a copied change reports REFCONSTRAINT
        // whatever type the source carried.
        setObjectType("REFCONSTRAINT");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateRefConstraintStatement stmt = new CreateRefConstraintStatement(this);
        return new SqlStatement[] { stmt };
    }
    
    public String getConfirmationMessage() {
        return MessageFormat.format("Ref Constraint {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {      
        DropRefConstraintChange inverse = new DropRefConstraintChange(this);
        return new Change[] { inverse };
    }
}
