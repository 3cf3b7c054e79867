/*
 * Defines the dropSxmlObject changelog change, which drops an SXML-described object by passing
 * itself to one DropOracleSxmlStatement; no object type is set here, so the type reported comes
 * from the superclass state.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropOracleSxmlStatement;

@DatabaseChange(name = "dropSxmlObject", description = "Drop Oracle Sxml Object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropOracleSxmlChange extends AbstractCommonSxmlChange {

	public DropOracleSxmlChange() {
		super();
	}
	
	/**
	 * The copy source must be an SXML change, a narrower type than the AbstractOracleChange
	 * accepted by the PL/SQL drop changes.
	 */
	public DropOracleSxmlChange(AbstractCommonSxmlChange change) {
		super(change);
	}
	
	@Override
    public String getConfirmationMessage() {
        // A type of VIEW and name V1 give "VIEW V1 dropped successfully".
        return MessageFormat.format("{0} {1} dropped successfully", getObjectType(), getObjectName()); //$NON-NLS-1$
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {
		DropOracleSxmlStatement stmt = new DropOracleSxmlStatement(this);
		
		return new SqlStatement[]{stmt};
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}
}
