/*
 * Implements the createOraclePackageSpec change, typed PACKAGE_SPEC. It turns itself into one
 * CreatePackageSpecStatement and inverts to a DropPackageSpecChange for rollback; the package body
 * has its own change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreatePackageSpecStatement;

@DatabaseChange(name = "createOraclePackageSpec", description = "Create oracle Package Spec", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreatePackageSpecChange extends AbstractCommonPlSqlChange {

    public CreatePackageSpecChange() {
        super();
        setObjectType("PACKAGE_SPEC");
    }

    public CreatePackageSpecChange(AbstractOracleChange change) {
        super(change);
        setObjectType("PACKAGE_SPEC");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // The database argument is unused, so the same statement is built for every database.
        CreatePackageSpecStatement stmt = new CreatePackageSpecStatement(this);
        return new SqlStatement[] { stmt };
    }
    
    public String getConfirmationMessage() {
        // For a spec named PKG_ORDERS, the message is "Package Spec PKG_ORDERS created".
        return MessageFormat.format("Package Spec {0} created", getObjectName());
    }
    
    protected Change[] createInverses() {
        DropPackageSpecChange inverse = new DropPackageSpecChange(this);
        return new Change[] { inverse };
    }
}
