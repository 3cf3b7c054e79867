/*
 * Defines the dropOraclePublicSynonym changelog change; it uses the same SYNONYM object type as
 * the plain synonym drop, so the public case is told apart only by producing a
 * DropPublicSynonymStatement.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropPublicSynonymStatement;

@DatabaseChange(name = "dropOraclePublicSynonym", description = "Drop oracle public synonym", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropPublicSynonymChange extends AbstractCommonPlSqlChange {
	
    public DropPublicSynonymChange() {
		super();
		
		setObjectType("SYNONYM");
	}

	/**
	 * SYNONYM is written after the copy, replacing any object type carried by the source change.
	 */
	public DropPublicSynonymChange(AbstractOracleChange change) {
		super(change);
		setObjectType("SYNONYM");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropPublicSynonymStatement statement = new DropPublicSynonymStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // A synonym named EMP gives "Public Synonym EMP dropped".
        return MessageFormat.format("Public Synonym {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
