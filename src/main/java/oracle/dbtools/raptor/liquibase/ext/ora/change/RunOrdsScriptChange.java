/*
 * Represents a runOrdsScript change built the same way as the Oracle script change. Its type is
 * fixed to SCRIPT, each run yields one RunOrdsScriptStatement built from this change, and rollback
 * is unsupported. Its checksum is taken over the SQL string that RunInternalScriptGenerator
 * produces for it. Apart from its registered name, only the statement class and the message
 * wording differ.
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
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOrdsScriptStatement;
import oracle.dbtools.util.Logger;

@DatabaseChange(name="runOrdsScript", description = "Run Ords Script", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RunOrdsScriptChange extends AbstractCommonPlSqlChange {

    public RunOrdsScriptChange() {
		setObjectType("SCRIPT");
    }
    
    public RunOrdsScriptChange(AbstractOracleChange change)
    {
    	super(change);
		// Because this is assigned after super(change), the type is SCRIPT regardless of the
		// copied change.
		setObjectType("SCRIPT");

    };
    
	@Override
	protected Change[] createInverses() {
		return null;
	}

 
    @Override
    public CheckSum generateCheckSum() {
    	// Since the checksum comes from the generated SQL, any change in how
    	// RunInternalScriptGenerator renders the script changes the checksum. Failures are logged
    	// and give null.
    	try {
			RunInternalScriptGenerator generator = new RunInternalScriptGenerator();
			return CheckSum.compute(generator.getSqlString(this));
		} catch (Exception e) {
			Logger.warn(RunOracleScriptChange.class, e);
			return null;
		} 
    }

    
    @Override
	public boolean supportsRollback(Database database) {
    	return false;
    }

    
    @Override
	public SqlStatement[] generateStatements(Database database) {
        RunOrdsScriptStatement stmt = new RunOrdsScriptStatement(this); 
        return new SqlStatement[]{stmt};
    }

    @Override
	public String getConfirmationMessage() {
        // For object name X this yields "Script X executed successfully".
        return MessageFormat.format("Script {0} executed successfully", getObjectName());
    }
}
