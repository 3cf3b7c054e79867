/*
 * Turns an SXML object change into a single RollbackOracleSxmlStatement. It copies onto that
 * statement the object's name, owner, type and source, plus the changeset id, file and author. It
 * also declares that this change itself cannot be rolled back.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;

@DatabaseChange(name="rollbackOracleSxmlChange", description = "Create Oracle Sxml Object", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RollbackOracleSxmlChange extends AbstractCommonSxmlChange {

    public RollbackOracleSxmlChange() {};
    
    public RollbackOracleSxmlChange(AbstractOracleChange change)
    {
    	super(change);
    };

	@Override
	protected Change[] createInverses() {
		// Null means no inverse change is derived for this change.
		return null;
	}

 
    @Override
    public SqlStatement[] generateStatements(Database database) {
        // Unlike the PL/SQL rollback, the statement is created empty and then filled from this
        // change's getters one value at a time below.
        RollbackOracleSxmlStatement stmt = new RollbackOracleSxmlStatement(); 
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
	public String getConfirmationMessage() {
        // The message uses the object type, where the PL/SQL rollback message uses the source
        // type.
        return MessageFormat.format("Rollback completed successfully for {0} {1}", getObjectType(), getObjectName());
    }
    
    
    @Override
    public boolean supportsRollback(Database database) {
    	// Reports that this change has no rollback, whatever the database.
    	return false;
    }  
}
