/* Stand-in for SQLcl's VersionTracker: the database version of a connection, from its DatabaseMetaData. */
package oracle.dbtools.db;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import oracle.dbtools.common.utils.Version;

public class VersionTracker {

    public static Version getDbVersion(ConnectionIdentifier id) {
        try {
            DatabaseMetaData md = id.getConnection().getMetaData();
            return new Version(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read the database version", e);
        }
    }
}
