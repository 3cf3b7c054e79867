/* Stand-in for SQLcl's ScriptExecutor: runs script text over JDBC statement by statement, writes SQL*Plus feedback and records the error in its context. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptExecutor {
    /** Text that SQL*Plus reads as a PL/SQL block: it ends at a line holding only "/", not at ";". */
    private static final Pattern PLSQL = Pattern.compile("(?is)\\s*(CREATE\\s+(OR\\s+REPLACE\\s+)?((NON)?EDITIONABLE\\s+)?(PACKAGE|PROCEDURE|FUNCTION|TRIGGER|TYPE)|DECLARE|BEGIN)\\b");
    /** CREATE/ALTER/DROP/TRUNCATE: group 1 the object kind, group 2 the (qualified) name. */
    private static final Pattern DDL = Pattern.compile("(?is)\\s*(?:CREATE|ALTER|DROP|TRUNCATE)\\s+(?:OR\\s+REPLACE\\s+)?"
            + "(?:(?:NON)?EDITIONABLE\\s+|FORCE\\s+|NOFORCE\\s+|PUBLIC\\s+|GLOBAL\\s+TEMPORARY\\s+|UNIQUE\\s+|BITMAP\\s+)*"
            + "((?:PACKAGE|TYPE)\\s+BODY|MATERIALIZED\\s+VIEW|DATABASE\\s+LINK|\\w+)\\s+"
            + "(?:IF\\s+(?:NOT\\s+)?EXISTS\\s+)?((?:\"[^\"]+\"|[\\w$#]+)(?:\\.(?:\"[^\"]+\"|[\\w$#]+))?).*");
    private static final Pattern PLSQL_KIND = Pattern.compile("PACKAGE|PACKAGE BODY|PROCEDURE|FUNCTION|TRIGGER|TYPE|TYPE BODY");

    private final Connection conn;
    private String sql;
    private OutputStream out;
    private String directory;
    private ScriptRunnerContext ctx = new ScriptRunnerContext();

    public ScriptExecutor(Connection conn) {
        this.conn = conn;
    }

    public ScriptExecutor(String sql, Connection conn) {
        this.sql = sql;
        this.conn = conn;
    }

    public void setStmt(String sql) {
        this.sql = sql;
    }

    public void setOut(OutputStream out) {
        this.out = out;
    }

    /** The directory the script runs in (its _PWD; @@ files are read from it). */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setScriptRunnerContext(ScriptRunnerContext ctx) {
        this.ctx = ctx;
    }

    public ScriptRunnerContext getScriptRunnerContext() {
        return ctx;
    }

    /** Runs the script and stops at the first failing statement. */
    public void run() {
        ctx.putProperty("sqldev.error", Boolean.FALSE);
        if (null != directory) {
            ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), directory);
        }
        if (null == out) {
            out = ctx.getOutputStream();
        }
        // Unlike SQL*Plus and SQLcl, which by default go on after a failing statement unless
        // WHENEVER SQLERROR says otherwise, this stub stops at the first failure and skips the
        // rest of the script, including the rest of any calling script.
        runScript(sql);
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private boolean runScript(String script) {
        StringBuilder stmt = new StringBuilder();
        int lineNo = 0;
        int start = 0;
        for (String line : script.split("\\r?\\n")) {
            lineNo++;
            String trimmed = line.trim();
            // A "/" with an empty buffer is skipped here, whereas SQL*Plus and SQLcl rerun the
            // last statement still held in their buffer.
            if ("/".equals(trimmed)) {
                boolean ok = stmt.length() == 0 || execute(stmt.toString().trim(), start);
                stmt.setLength(0);
                if (!ok) {
                    return false;
                }
                continue;
            }
            if (stmt.length() == 0) {
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                if (trimmed.startsWith("@")) {
                    if (!runFile(trimmed.replaceFirst("^@@?", ""))) {
                        return false;
                    }
                    continue;
                }
                // Only SQL statements, PL/SQL blocks and @ calls are recognised. SQL*Plus commands
                // such as SET or PROMPT, which SQLcl runs itself, are joined with the following
                // lines up to one ending in ";", and the result is sent to the database as SQL.
                start = lineNo;
            }
            stmt.append(line).append('\n');
            if (trimmed.endsWith(";") && !trimmed.startsWith("--") && !PLSQL.matcher(stmt).lookingAt()) {
                boolean ok = execute(stmt.toString().trim().replaceFirst(";$", ""), start);
                stmt.setLength(0);
                if (!ok) {
                    return false;
                }
            }
        }
        return stmt.toString().isBlank() || execute(stmt.toString().trim(), start);
    }

    private boolean runFile(String name) {
        try {
            return runScript(Files.readString(Paths.get(ctx.prependCD(name))));
        } catch (IOException e) {
            return fail("@" + name, 0, "Unable to open file " + name + ": " + e.getMessage(), 0, "SCRIPT");
        }
    }

    private boolean execute(String stmt, int line) {
        String verb = stmt.split("[\\s(;]+", 2)[0].toUpperCase();
        Matcher ddl = DDL.matcher(stmt);
        boolean isDdl = ddl.matches();
        String kind = isDdl ? ddl.group(1).toUpperCase().replaceAll("\\s+", " ") : verb;
        try (Statement st = conn.createStatement()) {
            if (st.execute(stmt)) {
                writeRows(st.getResultSet());
            } else if (isDdl && PLSQL_KIND.matcher(kind).matches() && null != st.getWarnings()) {
                showErrors(kind, ddl.group(2));
            } else {
                write(feedback(verb, kind, st.getUpdateCount()) + "\n");
            }
            return true;
        } catch (SQLException e) {
            return fail(stmt, line, e.getMessage(), e.getErrorCode(), kind);
        }
    }

    private boolean fail(String stmt, int line, String message, int code, String kind) {
        ctx.putProperty("sqldev.error", Boolean.TRUE);
        ctx.putProperty("sqldev.last.err.sqlcode", code);
        ctx.putProperty("sqldev.last.err.message.forsqlcode", message);
        ctx.putProperty("sqldev.last.err.type", kind);
        write("\nError starting at line : " + line + " in command -\n" + stmt + "\nError report -\n" + message + "\n");
        return false;
    }

    /** A PL/SQL unit compiled with errors: SQL*Plus' warning followed by the errors from USER_ERRORS. */
    private void showErrors(String kind, String name) {
        ctx.putProperty("sqldev.last.err.type", kind);
        String object = name.replaceFirst("^.*\\.", "");
        object = object.startsWith("\"") ? object.replace("\"", "") : object.toUpperCase();
        StringBuilder sb = new StringBuilder("Warning: " + title(kind) + " created with compilation errors.\n\nLINE/COL ERROR\n");
        try (PreparedStatement ps = conn.prepareStatement("select line || '/' || position || ' ' || text from user_errors where type = ? and name = ? order by sequence")) {
            ps.setString(1, kind);
            ps.setString(2, object);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    sb.append(rs.getString(1)).append('\n');
                }
            }
        } catch (SQLException e) {
            sb.append(e.getMessage()).append('\n');
        }
        write(sb.toString());
    }

    private void writeRows(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            sb.append(1 < i ? "  " : "").append(md.getColumnLabel(i));
        }
        sb.append('\n');
        int rows = 0;
        while (rs.next()) {
            rows++;
            for (int i = 1; i <= md.getColumnCount(); i++) {
                sb.append(1 < i ? "  " : "").append(rs.getString(i));
            }
            sb.append('\n');
        }
        sb.append('\n').append(0 == rows ? "no rows selected" : rows + (1 == rows ? " row selected." : " rows selected.")).append('\n');
        write(sb.toString());
    }

    /** SQL*Plus' feedback line for a statement that returned no rows. */
    private static String feedback(String verb, String kind, int count) {
        switch (verb) {
            case "INSERT":
            case "UPDATE":
            case "DELETE":
            case "MERGE":
                return count + (1 == count ? " row " : " rows ") + past(verb) + ".";
            case "CREATE":
            case "ALTER":
            case "DROP":
            case "TRUNCATE":
                return title(kind) + " " + past(verb) + ".";
            case "COMMENT":
                return "Comment created.";
            case "GRANT":
            case "REVOKE":
                return title(verb) + " succeeded.";
            case "COMMIT":
            case "ROLLBACK":
                return title(verb) + " complete.";
            case "DECLARE":
            case "BEGIN":
                return "PL/SQL procedure successfully completed.";
            default:
                return "Statement processed.";
        }
    }

    private static String past(String verb) {
        String word = verb.toLowerCase();
        return word.endsWith("e") ? word + "d" : "drop".equals(word) ? "dropped" : word + "ed";
    }

    private static String title(String word) {
        return word.charAt(0) + word.substring(1).toLowerCase();
    }

    private void write(String text) {
        try {
            out.write(text.getBytes(ScriptRunnerContext.getOutputEncoding()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
