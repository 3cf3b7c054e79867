/*
 * Defines the dropInternalSxmlObject changelog change for SXML-described objects; its constructors
 * set no object type, so getObjectType returns whatever the superclass already holds, and
 * statement generation copies fields one by one into a fresh DropInternalSxmlStatement.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropInternalSxmlStatement;

@DatabaseChange(name = "dropInternalSxmlObject", description = "Drop Oracle Sxml Object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropInternalSxmlChange extends AbstractCommonSxmlChange {
	
	public DropInternalSxmlChange() {
		super();
	}
	
	public DropInternalSxmlChange(AbstractOracleChange change) {
		super(change);
	}	

	@Override
    public String getConfirmationMessage() {
        // Both type and name appear in the message, e.g. type TABLE and name EMP give "TABLE EMP
        // dropped successfully".
        return MessageFormat.format("{0} {1} dropped successfully", getObjectType(), getObjectName()); //$NON-NLS-1$
    }

	@Override
	public SqlStatement[] generateStatements(Database database) {

        // The statement receives exactly name, owner, type, source, id, file and author; anything
        // else held by this change is not passed on.
        DropInternalSxmlStatement stmt = new DropInternalSxmlStatement();
        stmt.setObjectName(getObjectName());
        stmt.setObjectOwner(getOwnerName());
        stmt.setObjectType(getObjectType());
        stmt.setSource(getSource());
        stmt.setId(getId());
        stmt.setFile(getFile());
        stmt.setAuthor(getAuthor());

        return new SqlStatement[]{stmt};		
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
