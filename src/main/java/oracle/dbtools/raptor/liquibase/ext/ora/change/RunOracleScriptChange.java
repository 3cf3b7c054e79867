/*
 * Represents a runOracleScript change whose constructors fix the object type to SCRIPT. Running it
 * yields one RunOracleScriptStatement built from this change, and rollback is reported as
 * unsupported. Its checksum is computed from the SQL that RunInternalScriptGenerator renders for
 * this change, so the checksum follows the generated script text.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.CheckSum;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.generator.RunInternalScriptGenerator;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;
import oracle.dbtools.util.Logger;

@DatabaseChange(name="runOracleScript", description = "Run Oracle Script", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RunOracleScriptChange extends AbstractCommonPlSqlChange {

    public RunOracleScriptChange() {
		// Setting the type in the constructor makes every change built this way carry the SCRIPT
		// type.
		setObjectType("SCRIPT");
    }
    
    public RunOracleScriptChange(AbstractOracleChange change)
    {
    	super(change);
		// Because this runs after super(change), the object type is SCRIPT whatever the source
		// change carried.
		setObjectType("SCRIPT");
    };
    
	@Override
	protected Change[] createInverses() {
		return null;
	}
 
    @Override
	public SqlStatement[] generateStatements(Database database) {
        RunOracleScriptStatement stmt = new RunOracleScriptStatement(this); 
        return new SqlStatement[]{stmt};
    }

    @Override
	public String getConfirmationMessage() {
        return MessageFormat.format("Script executed successfully {0}", getObjectName());
    }

    @Override
	public boolean supportsRollback(Database database) {
    	return false;
    }

	@Override
	public CheckSum generateCheckSum() {
		// Any failure while generating or hashing the SQL is logged as a warning and yields null
		// instead of an exception.
		try {
			RunInternalScriptGenerator generator = new RunInternalScriptGenerator();
	        return CheckSum.compute(generator.getSqlString(this));
		} catch (Exception e) {
			Logger.warn(RunOracleScriptChange.class, e);
	        return null;
		} 
	}

}
