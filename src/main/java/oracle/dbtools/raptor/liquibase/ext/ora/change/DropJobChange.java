/*
 * Defines the dropOracleJob changelog change: the object type is fixed to JOB, statement
 * generation produces one DropJobStatement built from this change, and createInverses supplies no
 * inverse.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropJobStatement;

@DatabaseChange(name = "dropOracleJob", description = "Drop oracle JOB", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropJobChange extends AbstractCommonPlSqlChange {
	
    public DropJobChange() {
		super();
		
		setObjectType("JOB");
	}

	/**
	 * Setting JOB after super(change) keeps the copy from leaving another object type in place.
	 */
	public DropJobChange(AbstractOracleChange change) {
		super(change);
		setObjectType("JOB");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropJobStatement statement = new DropJobStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // A job named NIGHTLY_LOAD gives "Job NIGHTLY_LOAD dropped".
        return MessageFormat.format("Job {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
