/*
 * Turns each Oracle function found by a schema diff into a changelog change. A missing function
 * yields a create change, an unexpected one yields a drop change, and a changed one yields a fresh
 * create change carrying its full source. Liquibase asks getPriority to pick this generator for
 * OrclFunction types, and runAfterTypes places it after the procedure generator. Each fix method
 * builds one change from the object's name and source and tags it as a FUNCTION. It sets the owner
 * to the reference database's default schema rather than to the object's own schema.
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

import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateFunctionChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropFunctionChange;
import oracle.dbtools.raptor.liquibase.structure.orcl.OrclFunction;
import oracle.dbtools.raptor.liquibase.structure.orcl.OrclProcedure;

public class OrclFunctionChangeGenerator extends AbstractChangeGenerator implements MissingObjectChangeGenerator, ChangedObjectChangeGenerator, UnexpectedObjectChangeGenerator {
    
    /**
     * Returns PRIORITY_DEFAULT for OrclFunction and its subclasses and PRIORITY_NONE otherwise, so
     * the chain never hands this generator any other object type.
     */
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
	if (OrclFunction.class.isAssignableFrom(objectType)) {
	    return PRIORITY_DEFAULT;
	}
	return PRIORITY_NONE;
    }
       
    /**
     * Function changes are generated after procedure changes; because runBeforeTypes returns null,
     * no constraint is declared in the other direction.
     */
    public Class<? extends DatabaseObject>[] runAfterTypes() {
        return new Class[] {OrclProcedure.class};
    }
 
    public Class<? extends DatabaseObject>[] runBeforeTypes() {
        return null;
    }
 
    /**
     * Returns
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.CreateFunctionChange} for a
     * {@link oracle.dbtools.raptor.liquibase.structure.orcl.OrclFunction} that is missing.
     */
    public Change[] fixMissing(DatabaseObject missingObject, DiffOutputControl control, Database referenceDatabase, Database comparisionDatabase, ChangeGeneratorChain chain) {
        // The cast assumes getPriority has already limited callers to OrclFunction; any other
        // object would throw ClassCastException here.
        OrclFunction func = (OrclFunction) missingObject;
        CreateFunctionChange change = new CreateFunctionChange();
        change.setObjectName(func.getName());
        change.setObjectType("FUNCTION");
        change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(func.getSource());
        return new Change[] {
           change
        };
    }
    /**
     * Returns list of Change objects needed to drop an function.
     * Uses information from the OrclFunction type to generate a
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.DropFunctionChange}
     */
    public Change[] fixUnexpected(DatabaseObject unexpectedObject, DiffOutputControl control, Database referenceDatabase, Database comparisionDatabase, ChangeGeneratorChain chain) {
        OrclFunction func = (OrclFunction) unexpectedObject;
        DropFunctionChange change = new DropFunctionChange();
        change.setObjectName(func.getName());
        change.setObjectType("FUNCTION");
	change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(func.getSource());
        return new Change[] {
            change
        };
    }
    /**
     * Returns
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.CreateFunctionChange} for a
     * {@link oracle.dbtools.raptor.liquibase.structure.orcl.OrclFunction} that is changed.
     */
    public Change[] fixChanged(DatabaseObject changedObject, ObjectDifferences differences, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase,  ChangeGeneratorChain chain) {
        // The differences argument is not read: a changed function is handled by emitting its
        // whole current source again as a create change.
        OrclFunction func = (OrclFunction) changedObject;
	CreateFunctionChange change = new CreateFunctionChange();
        change.setObjectName(func.getName());
	change.setObjectType("FUNCTION");
	change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(func.getSource());
        return new Change[] {
	    change
        };
    }
}
