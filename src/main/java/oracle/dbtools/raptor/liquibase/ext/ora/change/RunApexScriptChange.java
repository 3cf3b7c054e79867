/*
 * Defines the Liquibase change registered as "runApexScript", which runs a script as one statement
 * and offers no rollback. Its checksum is computed from the SQL text that
 * RunInternalScriptGenerator renders for this change.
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
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.util.Logger;

@DatabaseChange(name="runApexScript", description = "Run Apex Script", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RunApexScriptChange extends AbstractCommonPlSqlChange {

    public RunApexScriptChange() {
		setObjectType("SCRIPT");
    }
    
    /**
     * Builds from another Oracle change; object type is set after the super call so SCRIPT is the
     * value kept.
     */
    public RunApexScriptChange(AbstractOracleChange change)
    {
    	super(change);
		setObjectType("SCRIPT");

    };
    
 
    public CheckSum generateCheckSum() {
    	// Any failure while rendering is logged as a warning and yields a null checksum instead of
    	// propagating.
    	try {
			RunInternalScriptGenerator generator = new RunInternalScriptGenerator();
			return CheckSum.compute(generator.getSqlString(this));
		} catch (Exception e) {
			Logger.warn(RunOracleScriptChange.class, e);
			return null;
		} 
    }
    
    @Override
	public SqlStatement[] generateStatements(Database database) {
        // The whole script becomes a single statement built from this change.
        RunApexScriptStatement stmt = new RunApexScriptStatement(this); 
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

	/**
	 * Returns null, so no inverse change is generated.
	 */
	@Override
	protected Change[] createInverses() {
		return null;
	}

}
