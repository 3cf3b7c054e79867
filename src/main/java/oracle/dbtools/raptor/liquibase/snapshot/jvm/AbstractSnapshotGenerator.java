/*
 * Shared snapshot step: checkObject returns an example that already has a snapshot id, or one
 * marked liquibase-complete by mapping code. Any other example yields null, so the subclass
 * queries the database.
 */
package oracle.dbtools.raptor.liquibase.snapshot.jvm;

import liquibase.snapshot.DatabaseSnapshot;
import liquibase.snapshot.SnapshotIdService;
import liquibase.snapshot.jvm.JdbcSnapshotGenerator;
import liquibase.structure.DatabaseObject;

public abstract class AbstractSnapshotGenerator extends JdbcSnapshotGenerator {
	protected AbstractSnapshotGenerator(Class<? extends DatabaseObject> defaultFor) {
		super(defaultFor);
	}

	protected AbstractSnapshotGenerator(Class<? extends DatabaseObject> defaultFor,
			Class<? extends DatabaseObject>[] addsTo) {
		super(defaultFor, addsTo);
	}

	protected DatabaseObject checkObject(DatabaseObject example, DatabaseSnapshot snapshot) {
		if (null != example.getSnapshotId()) {
			return example;
		} else {
			if (example.getAttribute("liquibase-complete", false)) {
				example.setSnapshotId(SnapshotIdService.getInstance().generateId());
				// Clearing the marker after assigning an id means later calls accept this object
				// through its snapshot id instead.
				example.setAttribute("liquibase-complete", null);
				return example;
			} else {
				return null;
			}
		}
	}
}
