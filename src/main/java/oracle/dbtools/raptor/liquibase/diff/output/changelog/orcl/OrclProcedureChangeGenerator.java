/*
 * Converts Oracle procedures found by a schema diff into changelog changes, in the same way as the
 * function generator. Missing and changed procedures each yield a create change with the full
 * source, and unexpected ones yield a drop change. getPriority claims only OrclProcedure types.
 * The ordering methods place procedure changes after view changes and before function changes, so
 * both generators agree that procedures precede functions. Every change is tagged PROCEDURE and
 * owned by the reference database's default schema.
 */
package oracle.dbtools.raptor.liquibase.diff.output.changelog.orcl;

import liquibase.change.Change;
import liquibase.database.Database;
import liquibase.diff.ObjectDifferences;
import liquibase.diff.output.DiffOutputControl;
import liquibase.diff.output.changelog.AbstractChangeGenerator;
import liquibase.diff.output.changelog.ChangeGeneratorChain;
import liquibase.diff.output.changelog.ChangedObjectChangeGenerator;
import liquibase.diff.output.changelog.MissingObjectChangeGenerator;
import liquibase.diff.output.changelog.UnexpectedObjectChangeGenerator;
import liquibase.structure.DatabaseObject;
import liquibase.structure.core.View;

import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateProcedureChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropProcedureChange;
import oracle.dbtools.raptor.liquibase.structure.orcl.OrclFunction;
import oracle.dbtools.raptor.liquibase.structure.orcl.OrclProcedure;

public class OrclProcedureChangeGenerator extends AbstractChangeGenerator implements MissingObjectChangeGenerator, ChangedObjectChangeGenerator, UnexpectedObjectChangeGenerator {
    
    /**
     * Matches OrclProcedure and its subclasses with PRIORITY_DEFAULT; every other type gets
     * PRIORITY_NONE and is left to other generators.
     */
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
	if (OrclProcedure.class.isAssignableFrom(objectType)) {
	    return PRIORITY_DEFAULT;
	}
	return PRIORITY_NONE;
    }

    /**
     * Procedure changes are placed after view changes in the generated changelog.
     */
    public Class<? extends DatabaseObject>[] runAfterTypes() {
	return new Class[] {View.class};
    }


    /**
     * Declares that procedure changes come before function changes, matching
     * OrclFunctionChangeGenerator.runAfterTypes.
     */
    public Class<? extends DatabaseObject>[] runBeforeTypes() {
	return new Class[] {OrclFunction.class};
    }


    /**
     * Returns
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.CreateProcedureChange} for a
     * {@link oracle.dbtools.raptor.liquibase.structure.orcl.OrclProcedure} that is missing.
     */
    public Change[] fixMissing(DatabaseObject missingObject, DiffOutputControl control, Database referenceDatabase, Database comparisionDatabase, ChangeGeneratorChain chain) {
	// The cast relies on getPriority having routed only OrclProcedure objects here; anything else
	// throws ClassCastException.
	OrclProcedure proc = (OrclProcedure) missingObject;
        CreateProcedureChange change = new CreateProcedureChange();
        change.setObjectName(proc.getName());
        change.setObjectType("PROCEDURE");
        // The owner comes from the reference database's default schema, not from the procedure
        // object, so the change targets that schema.
        change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(proc.getSource());
        return new Change[] {
            change
        };
    }
    /**
     * Returns list of Change objects needed to drop an procedure.
     * Uses information from the procedure type to generate a
     *  {@link oracle.dbtools.raptor.liquibase.ext.ora.change.DropProcedureChange}.
     */
    public Change[] fixUnexpected(DatabaseObject unexpectedObject, DiffOutputControl control, Database referenceDatabase, Database comparisionDatabase, ChangeGeneratorChain chain) {
        OrclProcedure proc = (OrclProcedure) unexpectedObject;
        // The drop change is filled with the same four fields as the create changes, including the
        // source text.
        DropProcedureChange change = new DropProcedureChange();
        change.setObjectName(proc.getName());
        change.setObjectType("PROCEDURE");
	change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(proc.getSource());
        return new Change[] {
            change
        };
    }
    /**
     * Returns
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.CreateProcedureChange} for a
     * {@link oracle.dbtools.raptor.liquibase.structure.orcl.OrclProcedure} that is changed.
     */
    public Change[] fixChanged(DatabaseObject changedObject, ObjectDifferences differences, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase, ChangeGeneratorChain chain) {
	// The ObjectDifferences are ignored; the whole current source is re-emitted as a create
	// change.
	OrclProcedure proc = (OrclProcedure) changedObject;
        CreateProcedureChange change = new CreateProcedureChange();
        change.setObjectName(proc.getName());
        change.setObjectType("PROCEDURE");
	change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(proc.getSource());
        return new Change[] {
            change
        };
    }
}
