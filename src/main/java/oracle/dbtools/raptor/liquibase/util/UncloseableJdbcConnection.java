/*
 * Lets Liquibase use a JDBC connection that the caller owns: close does nothing here, so the
 * caller must close the underlying connection itself.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.sql.Connection;

import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;

public class UncloseableJdbcConnection extends JdbcConnection {

    public UncloseableJdbcConnection(Connection connection) {
        super(connection);
    }

    // Leaves the underlying connection open.
    @Override
    public void close() throws DatabaseException {

    }
}
