/* Stand-in for SQLcl's ScriptUtils: SQL*Plus line continuation and the WHENEVER error hook. */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

public class ScriptUtils {

    /** Joins SQL*Plus continuation lines: a line ending in " -" goes on with the next line. */
    public static String checkforContinuationChars(String sql) {
        return sql.replaceAll("\\s-[ \\t]*\\r?\\n", " ");
    }

    /** Records the error in the context; the stand-in has no WHENEVER setting, so it never exits. */
    public static void doWhenever(ScriptRunnerContext ctx, ISQLCommand cmd, Connection conn, boolean isSqlError) {
        ctx.putProperty("sqldev.error", Boolean.TRUE);
    }
}
