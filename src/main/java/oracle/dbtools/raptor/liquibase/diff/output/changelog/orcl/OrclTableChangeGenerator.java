/*
 * Converts Oracle tables found by a schema diff into changelog changes built from each table's
 * SXML description rather than from PL/SQL source. A missing or changed table yields a create
 * change carrying the SXML, and an unexpected table yields a drop change. All of them take the
 * table name and use the reference database's default schema as owner. getPriority claims only
 * OrclTable types. Both ordering methods return null, so no ordering against other generators is
 * declared.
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

import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateOracleSxmlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropOracleSxmlChange;
import oracle.dbtools.raptor.liquibase.structure.orcl.OrclTable;

public class OrclTableChangeGenerator extends AbstractChangeGenerator implements MissingObjectChangeGenerator, ChangedObjectChangeGenerator, UnexpectedObjectChangeGenerator {
    
    /**
     * Returns PRIORITY_DEFAULT for OrclTable and its subclasses, and PRIORITY_NONE for everything
     * else.
     */
    public int getPriority(Class<? extends DatabaseObject> objectType, Database database) {
	if (OrclTable.class.isAssignableFrom(objectType)) {
	    return PRIORITY_DEFAULT;
	}
	return PRIORITY_NONE;
    }
       
    /**
     * Null means table changes declare no types they must follow.
     */
    public Class<? extends DatabaseObject>[] runAfterTypes() {
	return null;
    }
 

    /**
     * Likewise null: no types are required to come after table changes.
     */
    public Class<? extends DatabaseObject>[] runBeforeTypes() {
	return null;
    }

    /**
     * Returns
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.CreateOracleSxmlChange } for a
     * {@link oracle.dbtools.raptor.liquibase.structure.orcl.OrclTable} that is missing.
     */
    public Change[] fixMissing(DatabaseObject missingObject, DiffOutputControl control, Database referenceDatabase, Database comparisionDatabase, ChangeGeneratorChain chain) {
	// The cast assumes getPriority limited callers to OrclTable; other objects throw
	// ClassCastException.
	OrclTable tab = (OrclTable) missingObject;
        CreateOracleSxmlChange change = new CreateOracleSxmlChange();
        change.setObjectName(tab.getName());
        change.setObjectType("TABLE ");
        change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        // The source passed on is the table's SXML text, the same value used by the drop and
        // changed paths.
        change.setSource(tab.getSxml());
        return new Change[] {
            change
        };
    }
    /**
     * Returns list of Change objects needed to drop an table.
     * Uses information from the OrclTable type to generate a
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.DropOracleSxmlChange}
     */
    public Change[] fixUnexpected(DatabaseObject unexpectedObject, DiffOutputControl control, Database referenceDatabase, Database comparisionDatabase, ChangeGeneratorChain chain) {
	OrclTable tab = (OrclTable) unexpectedObject;
        DropOracleSxmlChange change = new DropOracleSxmlChange();
        change.setObjectName(tab.getName());
        // Unlike the create paths, the drop change is given a null object type; only the name,
        // owner and SXML describe the table.
        change.setObjectType(null);
        change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(tab.getSxml());
        return new Change[] {
            change
        };
    }
    /**
     * Returns
     * {@link oracle.dbtools.raptor.liquibase.ext.ora.change.CreateOracleSxmlChange } for a
     * {@link oracle.dbtools.raptor.liquibase.structure.orcl.OrclTable} that is changed.
     */
    public Change[] fixChanged(DatabaseObject changedObject, ObjectDifferences differences, DiffOutputControl control, Database referenceDatabase, Database comparisonDatabase,  ChangeGeneratorChain chain) {
	// The differences argument is unused; a changed table is described by a create change holding
	// its complete current SXML.
	OrclTable tab = (OrclTable) changedObject;
	CreateOracleSxmlChange change = new CreateOracleSxmlChange();
        change.setObjectName(tab.getName());
	change.setObjectType("TABLE");
	change.setOwnerName(referenceDatabase.getDefaultSchemaName());
        change.setSource(tab.getSxml());
        return new Change[] {
	    change
        };
    }
}
