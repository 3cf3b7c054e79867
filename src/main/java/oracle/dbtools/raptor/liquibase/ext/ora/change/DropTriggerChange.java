/*
 * Defines the dropOracleTrigger changelog change, which fixes its object type to TRIGGER and,
 * ignoring the database argument, wraps itself in one DropTriggerStatement; no inverse is
 * supplied.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropTriggerStatement;

@DatabaseChange(name = "dropOracleTrigger", description = "Drop oracle trigger", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropTriggerChange extends AbstractCommonPlSqlChange {
	
    public DropTriggerChange() {
		super();
		
		setObjectType("TRIGGER");
	}

	/**
	 * Copy first, then type: this order ensures TRIGGER, not the source's type, is what the new
	 * change carries.
	 */
	public DropTriggerChange(AbstractOracleChange change) {
		super(change);
		setObjectType("TRIGGER");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropTriggerStatement statement = new DropTriggerStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // A trigger named EMP_BIU gives "Trigger EMP_BIU dropped".
        return MessageFormat.format("Trigger {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
