/* Stand-in for SQLcl's CommandListener: an extension command the host offers each line to. */
package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public abstract class CommandListener {
    public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

    public abstract Type getParserType();
}
