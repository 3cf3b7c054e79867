/*
 * Implements the createSxmlObject change for SXML-described objects; its object type comes from
 * the change's own data rather than a constant. It emits a CreateOracleSxmlStatement only when run
 * against an OracleDatabase. It rolls back through a DropOracleSxmlChange built from this change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateOracleSxmlStatement;

@DatabaseChange(name = "createSxmlObject", description = "Create Oracle Sxml Object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateOracleSxmlChange extends AbstractCommonSxmlChange {

    public CreateOracleSxmlChange() {
        super();
    }

    public CreateOracleSxmlChange(AbstractOracleChange change) {
        super(change);
    }

    protected Change[] createInverses() {      
        DropOracleSxmlChange inverse = new DropOracleSxmlChange(this);
        return new Change[] { inverse };
    }

    public String getConfirmationMessage() {
        // With type TABLE and name EMP, this reads "TABLE EMP created successfully".
        return MessageFormat.format("{0} {1} created successfully" , getObjectType(), getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // The statement is created only for an OracleDatabase; for any other Database the method
        // returns null instead of an array.
        if (database instanceof OracleDatabase) {
            CreateOracleSxmlStatement stmt = new CreateOracleSxmlStatement(this);
            return new SqlStatement[] { stmt };
        }
        return null;
    }
}
