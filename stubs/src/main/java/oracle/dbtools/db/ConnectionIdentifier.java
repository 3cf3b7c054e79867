/* Stand-in for SQLcl's ConnectionIdentifier: names the connection a VersionTracker looks at. */
package oracle.dbtools.db;

import java.sql.Connection;

public interface ConnectionIdentifier {
    Connection getConnection();
}
