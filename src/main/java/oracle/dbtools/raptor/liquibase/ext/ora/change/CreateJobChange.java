/*
 * Implements the createOracleJob change, typed JOB. Generating statements yields one
 * CreateJobStatement made from this change, and rollback is a DropJobChange made from it.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateJobStatement;

@DatabaseChange(name = "createOracleJob", description = "CREATE ORACLE JOB", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class CreateJobChange extends AbstractCommonPlSqlChange {

    /**
     * The no-argument constructor lets Liquibase create the change before filling it from the
     * changelog; the type is fixed to JOB either way.
     */
    public CreateJobChange() {
        super();
        setObjectType("JOB");
    }

    public CreateJobChange(AbstractOracleChange change) {
        super(change);
        setObjectType("JOB");
    }

    @Override
    public SqlStatement[] generateStatements(Database database) {
        CreateJobStatement stmt = new CreateJobStatement(this);
        return new SqlStatement[] { stmt };
    }

    public String getConfirmationMessage() {
        // A job named NIGHTLY_LOAD gives "Job NIGHTLY_LOAD Created", with Created capitalised as
        // written.
        return MessageFormat.format("Job {0} Created", getObjectName());
    }
    
    protected Change[] createInverses() {      
        DropJobChange inverse = new DropJobChange(this);
        return new Change[] { inverse };
    }

}
