/*
 * Describes the createOracleConstraint change for Liquibase changelogs. It marks itself as a
 * CONSTRAINT and hands itself to a CreateConstraintStatement when statements are generated. It
 * rolls back through a DropConstraintChange made from the same change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateConstraintStatement;

@DatabaseChange(name = "createOracleConstraint", description = "Create oracle Constraint", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateConstraintChange extends AbstractCommonPlSqlChange {

    public CreateConstraintChange() {
        super();
        setObjectType("CONSTRAINT");
    }

    public CreateConstraintChange(AbstractOracleChange change) {
        super(change);
        setObjectType("CONSTRAINT");
    }
    
    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateConstraintStatement stmt = new CreateConstraintStatement(this);
        return new SqlStatement[] { stmt };
    }

    public String getConfirmationMessage() {
        // MessageFormat puts the object name in slot 0, so a name of EMP_PK gives "Constraint
        // EMP_PK created". A null name is printed as the word null.
        return MessageFormat.format("Constraint {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {      
        DropConstraintChange inverse = new DropConstraintChange(this);
        return new Change[] { inverse };
    }
}
