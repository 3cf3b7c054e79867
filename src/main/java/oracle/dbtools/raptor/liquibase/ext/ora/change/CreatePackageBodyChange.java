/*
 * Implements the createOraclePackageBody change, typed PACKAGE_BODY, which produces one
 * CreatePackageBodyStatement from this change. Rollback returns a DropPackageBodyChange alone,
 * with no package spec change involved.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreatePackageBodyStatement;

@DatabaseChange(name = "createOraclePackageBody", description = "Create oracle Package body", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreatePackageBodyChange extends AbstractCommonPlSqlChange {

    public CreatePackageBodyChange(){
        super();
        setObjectType("PACKAGE_BODY");
    }

    public CreatePackageBodyChange(AbstractOracleChange change) {
        super(change);
        // PACKAGE_BODY is set after super(change), so it is the last type set even on a change
        // built from a PACKAGE_SPEC change.
        setObjectType("PACKAGE_BODY");
    }
    
    protected Change[] createInverses() {
        DropPackageBodyChange inverse = new DropPackageBodyChange(this);
        return new Change[] { inverse };
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreatePackageBodyStatement stmt = new CreatePackageBodyStatement(this);
        return new SqlStatement[] {stmt};
    }

    public String getConfirmationMessage() {
        // A body named PKG_ORDERS gives "Package Body PKG_ORDERS created".
        return MessageFormat.format("Package Body {0} created", getObjectName());
    }
}
