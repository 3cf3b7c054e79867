/* Stand-in for SQLcl's DBUtil: JDBC with :NAME binds; a failing statement returns null/false/-1 and keeps its SQLException. */
package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBUtil {
    /** A :NAME bind outside quotes; the quoted texts are matched first so that they are skipped. */
    private static final Pattern BIND = Pattern.compile("'[^']*'|\"[^\"]*\"|:(\\w+)");

    private final Connection conn;
    private SQLException lastException;

    private DBUtil(Connection conn) {
        this.conn = conn;
    }

    public static DBUtil getInstance(Connection conn) {
        return new DBUtil(conn);
    }

    public SQLException getLastException() {
        return lastException;
    }

    /** The first column of the first row as a String, or null when there is no row or the query fails. */
    public String executeReturnOneCol(String sql) {
        return executeReturnOneCol(sql, Collections.emptyMap());
    }

    public String executeReturnOneCol(String sql, Map<String, ?> binds) {
        lastException = null;
        try (PreparedStatement stmt = prepare(sql, binds); ResultSet rs = stmt.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            lastException = e;
            return null;
        }
    }

    public boolean execute(String sql) {
        return execute(sql, Collections.emptyMap());
    }

    public boolean execute(String sql, Map<String, ?> binds) {
        lastException = null;
        try (PreparedStatement stmt = prepare(sql, binds)) {
            stmt.execute();
            return true;
        } catch (SQLException e) {
            lastException = e;
            return false;
        }
    }

    /** The update count, or -1 when the statement fails. */
    public int executeUpdate(String sql, Map<String, ?> binds) {
        lastException = null;
        try (PreparedStatement stmt = prepare(sql, binds)) {
            return stmt.executeUpdate();
        } catch (SQLException e) {
            lastException = e;
            return -1;
        }
    }

    /** Replaces each :NAME by ? and sets the named values in that order. */
    private PreparedStatement prepare(String sql, Map<String, ?> binds) throws SQLException {
        List<Object> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Matcher m = BIND.matcher(sql);
        while (m.find()) {
            if (null != m.group(1) && binds.containsKey(m.group(1))) {
                values.add(binds.get(m.group(1)));
                m.appendReplacement(sb, "?");
            } else {
                m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
            }
        }
        m.appendTail(sb);
        PreparedStatement stmt = conn.prepareStatement(sb.toString());
        for (int i = 0; i < values.size(); i++) {
            stmt.setObject(i + 1, values.get(i));
        }
        return stmt;
    }
}
