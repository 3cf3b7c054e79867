/* Stand-in for the SQLcl command line: connects, loads the SQLCLService extensions and hands them the lines read from standard input. */
package oracle.dbtools.raptor.scriptrunner.cmdline;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ServiceLoader;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

public class SqlclHost {

    /** args: JDBC url [user [password]] */
    public static void main(String[] args) throws Exception {
        Files.createDirectories(Paths.get(System.getProperty("user.home"), ".sqlcl"));
        Connection conn = DriverManager.getConnection(args[0], 1 < args.length ? args[1] : null, 2 < args.length ? args[2] : null);
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        ctx.setOutputStream(new BufferedOutputStream(System.out));
        ctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), System.getProperty("user.dir"));
        ctx.setBaseConnection(conn);
        ctx.setCurrentConnection(conn);
        List<SQLCLService> services = new ArrayList<>();
        ServiceLoader.load(SQLCLService.class).forEach(services::add);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Each input line is taken as a whole command in this stub, whereas SQLcl collects a
        // statement over several lines until its terminator.
        for (String line; null != (line = in.readLine()) && !"exit".equalsIgnoreCase(line.trim()); ctx.getOutputStream().flush()) {
            ISQLCommand cmd = command(line);
            if (services.stream().anyMatch(s -> ((CommandListener) s).handleEvent(conn, ctx, cmd))) {
                continue;
            }
            String[] words = line.trim().split("\\s+", 3);
            if ("help".equalsIgnoreCase(words[0]) && 1 < words.length) {
                String page = 2 < words.length ? words[2] : "";
                Optional<String> text = services.stream().filter(s -> s instanceof IHelp && helps(s, words[1]))
                        .findFirst().flatMap(s -> ((IHelp) s).getHelp(ctx, page));
                ctx.write(text.orElse("No help for " + words[1] + (page.isEmpty() ? "" : " " + page)) + System.lineSeparator());
            } else if (!line.isBlank()) {
                ctx.write("Unknown command: " + line.trim() + System.lineSeparator());
            }
        }
        ctx.getOutputStream().flush();
        conn.close();
    }

    private static boolean helps(SQLCLService service, String command) {
        Type type = ((CommandListener) service).getParserType();
        return ((IHelp) service).getCommand().equalsIgnoreCase(command)
                || type.getName().equalsIgnoreCase(command) || type.getAliases().stream().anyMatch(command::equalsIgnoreCase);
    }

    private static ISQLCommand command(String line) {
        return new ISQLCommand() {
            @Override
            public String getSql() {
                return line;
            }

            @Override
            public String getLoweredTrimmedSQL() {
                return line.trim().toLowerCase();
            }
        };
    }
}
