package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;

/** Plays SQLcl's part in the tests: hands lines to LbCommand.handleEvent on an H2 connection. */
public class LbSession {
    /** A changelog of Liquibase's own change types: a table, a tag, a column. */
    static final String CHANGELOG = "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
            + "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
            + "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n"
            + "  <changeSet id=\"1\" author=\"dev\"><createTable tableName=\"DEPT\">\n"
            + "    <column name=\"ID\" type=\"INT\"><constraints primaryKey=\"true\"/></column>\n"
            + "    <column name=\"NAME\" type=\"VARCHAR(50)\"/></createTable></changeSet>\n"
            + "  <changeSet id=\"2\" author=\"dev\"><tagDatabase tag=\"v1\"/></changeSet>\n"
            + "  <changeSet id=\"3\" author=\"dev\"><addColumn tableName=\"DEPT\">\n"
            + "    <column name=\"LOC\" type=\"VARCHAR(20)\"/></addColumn></changeSet>\n"
            + "</databaseChangeLog>\n";

    public final Path dir;
    public final Connection conn;
    /**
     * Set up by the constructor as SQLcl sets up a session: output stream, _PWD and connections.
     */
    public final ScriptRunnerContext ctx = new ScriptRunnerContext();
    /**
     * Collects everything the commands write. run empties it before each line.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    public LbSession(Path dir) throws Exception {
        this.dir = dir;
        // One H2 file per test folder, so no two tests share a database.
        conn = DriverManager.getConnection(url("db"));
        // Buffered, so whatever the command wrote must be flushed before out is read.
        ctx.setOutputStream(new BufferedOutputStream(out));
        // Relative paths such as c.xml resolve against the test folder.
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), dir.toString());
        ctx.setCurrentConnection(conn);
        ctx.setBaseConnection(conn);
        Files.writeString(dir.resolve("c.xml"), CHANGELOG);
    }

    /** Makes the ActiveCommand of a line as LbCommand does and sets it as the current command, for the parts that read it. */
    public ActiveCommand activate(String line) throws Exception {
        List<String> errors = new ArrayList<>();
        // The context is set before the command is made, for the parts that read it through
        // LbUtils.
        LbUtils.setContext(ctx);
        ActiveCommand command = ActiveCommand.createActiveCommand(new Parser(LBOptions.commandType, null).parse(line, errors::add)
                .orElseThrow(() -> new AssertionError(errors)), ctx, conn);
        LbUtils.setCommand(command);
        return command;
    }

    /** H2 closes nothing on exit: the temporary folder is gone by then. */
    String url(String database) {
        // For example, "ref" in /tmp/x gives jdbc:h2:/tmp/x/ref;DB_CLOSE_ON_EXIT=FALSE.
        return "jdbc:h2:" + dir.resolve(database) + ";DB_CLOSE_ON_EXIT=FALSE";
    }

    /** Runs one line as the host does and returns what the command wrote. */
    String run(String line) throws Exception {
        return run(conn, line);
    }

    String run(Connection connection, String line) throws Exception {
        // Only this line's output is returned.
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
        // Decoded with the platform's default charset.
        return out.toString(Charset.defaultCharset());
    }

    /** The first column of the first row, or null. */
    String query(String sql) throws SQLException {
        try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    int ran() throws SQLException {
        // count(*) always gives one row, so query never returns null here.
        return Integer.parseInt(query("select count(*) from DATABASECHANGELOG"));
    }

    boolean hasColumn(String table, String column) throws SQLException {
        // Names are compared as given, so pass them in upper case, the way H2 stores unquoted
        // names.
        return !"0".equals(query("select count(*) from information_schema.columns where table_name='" + table + "' and column_name='" + column + "'"));
    }
}
