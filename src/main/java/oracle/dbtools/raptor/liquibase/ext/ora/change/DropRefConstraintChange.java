/*
 * Defines the dropOracleRefConstraint changelog change, which labels its object as REFCONSTRAINT,
 * separate from the CONSTRAINT type, and on generation returns one DropRefConstraintStatement
 * built from this change, with no inverse.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import java.text.MessageFormat;

import liquibase.change.Change;
import liquibase.change.ChangeMetaData;
import liquibase.change.DatabaseChange;
import liquibase.database.Database;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropRefConstraintStatement;

@DatabaseChange(name = "dropOracleRefConstraint", description = "Drop oracle Ref Constraint", priority = ChangeMetaData.PRIORITY_DEFAULT)
public class DropRefConstraintChange extends AbstractCommonPlSqlChange {
	
    public DropRefConstraintChange() {
		super();
		
		setObjectType("REFCONSTRAINT");
	}

	/**
	 * The copy comes first; REFCONSTRAINT is then set so a copied CONSTRAINT or other type does
	 * not survive.
	 */
	public DropRefConstraintChange(AbstractOracleChange change) {
		super(change);
		setObjectType("REFCONSTRAINT");
	}

	@Override
	public SqlStatement[] generateStatements(Database database) {
        DropRefConstraintStatement statement = new DropRefConstraintStatement(this);

        return new SqlStatement[]{statement};		
	}

	@Override
    public String getConfirmationMessage() {
        // A constraint named EMP_DEPT_FK gives "Ref Constraint EMP_DEPT_FK dropped".
        return MessageFormat.format("Ref Constraint {0} dropped", getObjectName());
    }

	@Override
	protected Change[] createInverses() {
		return null;
	}

}
