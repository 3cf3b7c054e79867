/*
 * Defines the dropOracleConstraint changelog change: it keeps the object type fixed at CONSTRAINT
 * and turns itself into one DropConstraintStatement; the database argument is not read, so the
 * output depends only on this change's own fields.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropConstraintStatement;

@DatabaseChange(name = "dropOracleConstraint", description = "Drop oracle Constraint", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropConstraintChange extends AbstractCommonPlSqlChange {
	
    public DropConstraintChange() {
		super();
		
		setObjectType("CONSTRAINT");
	}

	public DropConstraintChange(AbstractOracleChange change) {
		super(change);
		setObjectType("CONSTRAINT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropConstraintStatement statement = new DropConstraintStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // MessageFormat fills {0} with the object name, so a name of EMP_PK gives "Constraint
        // EMP_PK dropped".
        return MessageFormat.format("Constraint {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
