/*
 * Implements the createOracleTypeSpec change, typed TYPE_SPEC. It emits one
 * CreateTypeSpecStatement built from this change and inverts to a DropTypeSpecChange; the type
 * body is handled by its own change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateTypeSpecStatement;

@DatabaseChange(name = "createOracleTypeSpec", description = "Create oracle Type", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateTypeSpecChange extends AbstractCommonPlSqlChange {

    public CreateTypeSpecChange() {
        super();
        setObjectType("TYPE_SPEC");
    }

    public CreateTypeSpecChange(AbstractOracleChange change) {
        super(change);
        setObjectType("TYPE_SPEC");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // The statement receives this change itself; the database argument plays no part.
        CreateTypeSpecStatement stmt = new CreateTypeSpecStatement(this);
        return new SqlStatement[] { stmt  };
    }

    public String getConfirmationMessage() {
        // The message says Type rather than Type Spec, so T_ADDR gives "Type T_ADDR created".
        return MessageFormat.format("Type {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {
        DropTypeSpecChange inverse = new DropTypeSpecChange(this);
        return new Change[] { inverse };
    }
}
