/*
 * Implements the createOracleTypeBody change, typed TYPE_BODY. It produces a single
 * CreateTypeBodyStatement from this change and rolls back with a DropTypeBodyChange, which touches
 * only the body and not the type spec.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateTypeBodyStatement;

@DatabaseChange(name = "createOracleTypeBody", description = "Create oracle Type Body", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateTypeBodyChange extends AbstractCommonPlSqlChange {

    public CreateTypeBodyChange() {
        super();
        setObjectType("TYPE_BODY");
    }

    public CreateTypeBodyChange(AbstractOracleChange change) {
        super(change);
        setObjectType("TYPE_BODY");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // The database argument is unused, so the same statement is built for every database.
        CreateTypeBodyStatement stmt = new CreateTypeBodyStatement(this);
        return new SqlStatement[] { stmt  };
    }
    
    public String getConfirmationMessage() {
        // A body for type T_ADDR gives "Type Body T_ADDR created".
        return MessageFormat.format("Type Body {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {
        DropTypeBodyChange inverse = new DropTypeBodyChange(this);
        return new Change[] { inverse };
    }

}
