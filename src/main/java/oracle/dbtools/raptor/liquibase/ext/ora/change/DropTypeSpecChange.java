/*
 * Defines the dropOracleTypeSpec changelog change, which tags the object as TYPE_SPEC and, on
 * generation, hands itself to a single DropTypeSpecStatement; createInverses returns null, so no
 * inverse is supplied.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropTypeSpecStatement;

@DatabaseChange(name = "dropOracleTypeSpec", description = "Drop oracle type", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropTypeSpecChange extends AbstractCommonPlSqlChange {
	
    public DropTypeSpecChange() {
		super();
		
		setObjectType("TYPE_SPEC");
	}

	/**
	 * The copy runs before the type is set, so TYPE_SPEC replaces any type from the source.
	 */
	public DropTypeSpecChange(AbstractOracleChange change) {
		super(change);
		setObjectType("TYPE_SPEC");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropTypeSpecStatement statement = new DropTypeSpecStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // The message says "Type", e.g. "Type ADDR_T dropped".
        return MessageFormat.format("Type {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
