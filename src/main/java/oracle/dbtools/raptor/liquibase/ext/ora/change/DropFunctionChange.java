/*
 * Defines the dropOracleFunction changelog change: the object type is fixed to FUNCTION in both
 * constructors, statement generation yields a single DropFunctionStatement built from this change,
 * and no inverse is supplied.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropFunctionStatement;

@DatabaseChange(name = "dropOracleFunction", description = "Drop oracle function", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropFunctionChange extends AbstractCommonPlSqlChange {
	
    public DropFunctionChange() {
		super();
		
		setObjectType("FUNCTION");
	}

	/**
	 * Runs the copy before setting the type, so FUNCTION overrides any type from the source.
	 */
	public DropFunctionChange(AbstractOracleChange change) {
		super(change);
		setObjectType("FUNCTION");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropFunctionStatement statement = new DropFunctionStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // For a function named CALC_TAX this gives "Function CALC_TAX dropped".
        return MessageFormat.format("Function {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
