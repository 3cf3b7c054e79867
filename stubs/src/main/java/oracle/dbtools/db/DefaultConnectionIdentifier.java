/* Stand-in for SQLcl's DefaultConnectionIdentifier: the identifier of a plain JDBC connection. */
package oracle.dbtools.db;

import java.sql.Connection;

public class DefaultConnectionIdentifier implements ConnectionIdentifier {
    private final Connection conn;

    private DefaultConnectionIdentifier(Connection conn) {
        this.conn = conn;
    }

    public static ConnectionIdentifier createIdentifier(Connection conn) {
        return new DefaultConnectionIdentifier(conn);
    }

    @Override
    public Connection getConnection() {
        return conn;
    }
}
