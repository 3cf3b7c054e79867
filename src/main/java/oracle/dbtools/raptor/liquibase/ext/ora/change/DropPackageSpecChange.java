/*
 * Defines the dropOraclePackageSpec changelog change: both constructors fix the object type to
 * PACKAGE_SPEC, generation returns a single DropPackageSpecStatement built from this change, and
 * no inverse is offered.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropPackageSpecStatement;

@DatabaseChange(name = "dropOraclePackageSpec", description = "Drop oracle package", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropPackageSpecChange extends AbstractCommonPlSqlChange {
	
    public DropPackageSpecChange() {
		super();
		
		setObjectType("PACKAGE_SPEC");
	}
	
    /**
     * super(change) runs first, then PACKAGE_SPEC overwrites the copied type, keeping it distinct
     * from a PACKAGE_BODY source.
     */
    public DropPackageSpecChange(AbstractOracleChange change) {
		super(change);
		setObjectType("PACKAGE_SPEC");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropPackageSpecStatement statement = new DropPackageSpecStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // The message says "Package" rather than "Package spec", e.g. "Package PKG_UTIL dropped".
        return MessageFormat.format("Package {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
