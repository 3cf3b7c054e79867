/*
 * Defines the dropOraclePackageBody changelog change, which tags its object as PACKAGE_BODY and
 * hands itself to one DropPackageBodyStatement; no inverse change is supplied.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropPackageBodyStatement;

@DatabaseChange(name = "dropOraclePackageBody", description = "Drop oracle package body", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropPackageBodyChange extends AbstractCommonPlSqlChange {

	
	public DropPackageBodyChange() {
		super();
		
		setObjectType("PACKAGE_BODY");
	}
	
	/**
	 * The type is set after the copy, so PACKAGE_BODY replaces whatever type the source change
	 * had, such as PACKAGE_SPEC.
	 */
	public DropPackageBodyChange(AbstractOracleChange change) {
		super(change);
		setObjectType("PACKAGE_BODY");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
		
		// The database argument is not consulted; the statement is built only from this change.
		DropPackageBodyStatement stmt = new DropPackageBodyStatement(this);
		
		return new SqlStatement[]{stmt};
	}

	@Override
	public String getConfirmationMessage() {
		// A body named PKG_UTIL gives "Package body PKG_UTIL dropped".
		return MessageFormat.format("Package body {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
