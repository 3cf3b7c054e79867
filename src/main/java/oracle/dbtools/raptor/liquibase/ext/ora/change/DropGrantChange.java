/*
 * Defines the dropOracleGrant changelog change, which tags its object type as GRANT and, on
 * generation, wraps itself in one DropGrantStatement regardless of the target database.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropGrantStatement;

@DatabaseChange(name = "dropOracleGrant", description = "Drop oracle grant", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropGrantChange extends AbstractCommonPlSqlChange {
	
    public DropGrantChange() {
		super();
		
		setObjectType("GRANT");
	}

	/**
	 * Order matters here: super copies the source change, then GRANT is written over its object
	 * type.
	 */
	public DropGrantChange(AbstractOracleChange change) {
		super(change);
		setObjectType("GRANT");
	}
	
	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropGrantStatement statement = new DropGrantStatement(this);

        return new SqlStatement[]{statement};
	}
	
	@Override
	public String getConfirmationMessage() {
        // {0} is the object name, so a grant named G1 reports "Grant G1 dropped".
        return MessageFormat.format("Grant {0} dropped", getObjectName());
	}

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
