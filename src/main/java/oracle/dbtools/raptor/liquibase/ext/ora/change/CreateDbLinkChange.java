/*
 * Implements the createOracleDbLink change, typed DB_LINK. It turns into a single
 * CreateDbLinkStatement built from this change, and its rollback is a DropDbLinkChange built from
 * it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateDbLinkStatement;

@DatabaseChange(name = "createOracleDbLink", description = "Create oracle database link", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateDbLinkChange extends AbstractCommonPlSqlChange {
    public CreateDbLinkChange(){
        super();
        setObjectType("DB_LINK");
    }

    public CreateDbLinkChange(AbstractOracleChange change) {
        super(change);
        setObjectType("DB_LINK");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateDbLinkStatement stmt = new CreateDbLinkStatement(this);
        return new SqlStatement[] { stmt };
    }
  
    public String getConfirmationMessage() {
        // A link named SALES_LINK gives "Database Link SALES_LINK created".
        return MessageFormat.format("Database Link {0} created", getObjectName());
    }
    
    /**
     * Liquibase runs the returned changes to roll back, so a link created here is undone by one
     * DropDbLinkChange constructed from this change.
     */
    protected Change[] createInverses() {
        DropDbLinkChange inverse = new DropDbLinkChange(this);
        return new Change[] { inverse };
    }
}
