/*
 * Defines the Liquibase change registered as "runInternalScript", which runs a script as one
 * RunInternalScriptStatement and cannot be rolled back. Its checksum is the hash of the SQL text
 * that RunInternalScriptGenerator renders for it. A rendering failure is rethrown unchecked rather
 * than swallowed.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.CheckSum;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.exception.LiquibaseException;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.generator.RunInternalScriptGenerator;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunInternalScriptStatement;

@DatabaseChange(name="runInternalScript", description = "Run Oracle Script", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class RunInternalScriptChange extends AbstractCommonPlSqlChange {

    public RunInternalScriptChange() {
		setObjectType("SCRIPT");
    }
    
    /**
     * Builds from another Oracle change; object type is set after the super call so SCRIPT is the
     * value kept.
     */
    public RunInternalScriptChange(AbstractOracleChange change)
    {
    	super(change);
		setObjectType("SCRIPT");
    };
    
	/**
	 * Null means no inverse change is generated for this change.
	 */
	@Override
	protected Change[] createInverses() {
		return null;
	}
 
    @Override
	public SqlStatement[] generateStatements(Database database) {
        RunInternalScriptStatement stmt = new RunInternalScriptStatement(this); 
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
    	// A checked LiquibaseException from rendering is wrapped in UnexpectedLiquibaseException,
    	// so checksum failures still stop the caller.
    	try {
			return getCheckSum(this);
		} catch (LiquibaseException e) {
			throw new UnexpectedLiquibaseException(e);
		}
    }

    /**
     * A new generator renders the change's SQL on each call; any difference in that text changes
     * the checksum.
     */
    private CheckSum getCheckSum(AbstractCommonPlSqlChange change) throws LiquibaseException {
		RunInternalScriptGenerator generator = new RunInternalScriptGenerator();
        return CheckSum.compute(generator.getSqlString(change));
	}

}
