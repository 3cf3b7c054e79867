/*
 * Defines the dropOracleSynonym changelog change: the object type is fixed to SYNONYM, generation
 * yields a single DropSynonymStatement built from this change, and createInverses supplies
 * nothing.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropSynonymStatement;

@DatabaseChange(name = "dropOracleSynonym", description = "Drop oracle synonym", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropSynonymChange extends AbstractCommonPlSqlChange {
	
    public DropSynonymChange() {
		super();
		
		setObjectType("SYNONYM");
	}

	/**
	 * The type is set after the copy, so SYNONYM replaces whatever type the source change had.
	 */
	public DropSynonymChange(AbstractOracleChange change) {
		super(change);
		setObjectType("SYNONYM");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropSynonymStatement statement = new DropSynonymStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // An object name of EMP_SYN gives "Synonym EMP_SYN dropped".
        return MessageFormat.format("Synonym {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
