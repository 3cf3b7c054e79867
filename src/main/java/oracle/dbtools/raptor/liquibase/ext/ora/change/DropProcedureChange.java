/*
 * Defines the dropOracleProcedure changelog change, which fixes its object type to PROCEDURE and
 * emits one DropProcedureStatement; it alone among these drop changes has an inverse, a
 * CreateProcedureChange built from this change.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropProcedureStatement;

@DatabaseChange(name = "dropOracleProcedure", description = "Drop oracle procedure", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropProcedureChange extends AbstractCommonPlSqlChange {

	public DropProcedureChange() {
		super();
		
		setObjectType("PROCEDURE");
	}
	
	public DropProcedureChange(AbstractOracleChange change) {
		super(change);
		setObjectType("PROCEDURE");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropProcedureStatement statement = new DropProcedureStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // A procedure named LOAD_EMP gives "Procedure LOAD_EMP dropped".
        return MessageFormat.format("Procedure {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		// The inverse is built from this drop change itself, so it can only use the data this
		// change carries.
		return new Change[]{
			new CreateProcedureChange(this)			        	
		};
	}

}
