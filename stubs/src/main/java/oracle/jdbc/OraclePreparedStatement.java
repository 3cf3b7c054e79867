/* Stand-in for Oracle JDBC's OraclePreparedStatement: the one Oracle-only member the code calls. */
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface OraclePreparedStatement extends PreparedStatement {
    void setStringForClob(int parameterIndex, String value) throws SQLException;
}
