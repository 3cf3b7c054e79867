package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/** Plays SQLcl's part in the tests: hands lines to LbCommand.handleEvent on an H2 connection. */
class LbSession {
    final Path dir;
    final Connection conn;
    final ScriptRunnerContext ctx = new ScriptRunnerContext();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    LbSession(Path dir) throws SQLException {
        this.dir = dir;
        conn = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db"));
        ctx.setOutputStream(new BufferedOutputStream(out));
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), dir.toString());
        ctx.setCurrentConnection(conn);
        ctx.setBaseConnection(conn);
    }

    /** Runs one line as the host does and returns what the command wrote. */
    String run(String line) throws Exception {
        return run(conn, line);
    }

    String run(Connection connection, String line) throws Exception {
        out.reset();
        new LbCommand().handleEvent(connection, ctx, new ISQLCommand() {
            public String getSql() {
                return line;
            }

            public String getLoweredTrimmedSQL() {
                return line.trim().toLowerCase();
            }
        });
        ctx.getOutputStream().flush();
        return out.toString(Charset.defaultCharset());
    }
}
