/*
 * Implements the CreateInternalSxmlChange change for SXML-described objects. Unlike the PL/SQL
 * create changes, it sets no object type of its own, so the type reported and passed on is
 * whatever the change already holds. Statement generation copies name, type, source, id, file and
 * author into a new CreateInternalSxmlStatement one field at a time. Rollback uses a
 * DropInternalSxmlChange built from this change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.util.LbUtils;

@DatabaseChange(name="CreateInternalSxmlChange", 
                description = "Create Oracle Sxml Object", 
                priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateInternalSxmlChange extends AbstractCommonSxmlChange{
    public CreateInternalSxmlChange(){
        super();
    }
    
    public CreateInternalSxmlChange(AbstractOracleChange change) {
        super(change);
    }

    protected Change[] createInverses() {
        DropInternalSxmlChange inverse = new DropInternalSxmlChange(this);
        return new Change[]{inverse};
    }

    public String getConfirmationMessage() {
        // With type VIEW and name EMP_V, this reads "VIEW EMP_V created successfully".
        return MessageFormat.format("{0} {1} created successfully" , getObjectType(), getObjectName());
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        // The statement is built empty and filled by setters rather than from this change, so any
        // new field it needs must be copied here explicitly.
        CreateInternalSxmlStatement stmt = new CreateInternalSxmlStatement();
        stmt.setObjectName(getObjectName());
        // assumed Liquibase owner
        stmt.setObjectOwner(LbUtils.getLiquibaseSchema(database));
        stmt.setObjectType(getObjectType());
        stmt.setSource(getSource());
        stmt.setId(getId());
        stmt.setFile(getFile());
        stmt.setAuthor(getAuthor());
        return new SqlStatement[] {stmt};
    }
}
