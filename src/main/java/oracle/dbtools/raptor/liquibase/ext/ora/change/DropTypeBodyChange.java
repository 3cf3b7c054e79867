/*
 * Defines the dropOracleTypeBody changelog change: both constructors fix the object type to
 * TYPE_BODY, generation returns one DropTypeBodyStatement built from this change, and no inverse
 * change exists.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropTypeBodyStatement;

@DatabaseChange(name = "dropOracleTypeBody", description = "Drop oracle type body", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropTypeBodyChange extends AbstractCommonPlSqlChange {
	
    public DropTypeBodyChange() {
		super();
		
		setObjectType("TYPE_BODY");
	}
	
    /**
     * TYPE_BODY is set after the copy, so a TYPE_SPEC source change becomes a body drop rather
     * than keeping its spec type.
     */
    public DropTypeBodyChange(AbstractOracleChange change) {
		super(change);
		setObjectType("TYPE_BODY");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropTypeBodyStatement statement = new DropTypeBodyStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // A type named ADDR_T gives "Type Body ADDR_T dropped".
        return MessageFormat.format("Type Body {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
