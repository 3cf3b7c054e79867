/*
 * Checks the jobs lb handles itself rather than passing to Liquibase: version, set and show, help,
 * the -log and -debug options, and the errors it reports for bad command lines. Each test gets a
 * new LbSession from SessionTest, with its own temporary folder and H2 database, and hands it
 * lines as the host would. The test then matches the text the command wrote. JUnit runs
 * SessionTest's @BeforeEach before the one here, so the session exists before the .sqlcl folder is
 * made.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import liquibase.util.LiquibaseUtil;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The SQLcl-only jobs of lb, its options and the errors it reports, run as the host runs them. */
class LbCommandTest extends SessionTest {
    @BeforeEach
    void sqlclFolder() throws Exception {
        // The folder is made under the real user home, not the temporary folder, so it stays after
        // the test; createDirectories does not fail when it already exists.
        Files.createDirectories(Path.of(System.getProperty("user.home"), ".sqlcl"));
    }

    @Test
    void versionPrintsLiquibaseAndExtensionVersions() throws Exception {
        String out = lb.run("lb version");
        contains(out, "Liquibase version:    " + LiquibaseUtil.getBuildVersionInfo());
        // The trailing "-" checks only the fixed part of the extension version, up to where the
        // rest of the string begins.
        contains(out, "Extension Version:   24.1.0.0/24.1.37-");
    }

    @Test
    void setKeepsCheckedParametersThatShowLists() throws Exception {
        // Resetting first means show reflects only the values this test sets, not any left from
        // earlier.
        lb.run("lb set RESET ON");
        lb.run("lb set SCAN ON");
        lb.run("lb set ENGINE SQLCL");
        String show = lb.run("lb show");
        // (?s) lets "." cross newlines, so matches() can find each pair anywhere in the multi-line
        // listing, and " +" allows for the padding between name and value; SAVE_CAPTURE was never
        // set, so it must show its default.
        assertTrue(show.matches("(?s).*SCAN +ON.*") && show.matches("(?s).*ENGINE +SQLCL.*") && show.matches("(?s).*SAVE_CAPTURE +OFF.*"), show);
        // A bad value or unknown parameter comes back as printed text; run would fail the test if
        // the command threw.
        contains(lb.run("lb set SCAN MAYBE"), "Invalid value for SCAN must be ON or OFF");
        contains(lb.run("lb set ENGINE FOO"), "Invalid value for ENGINE must be JDBC or SQLCL");
        contains(lb.run("lb set BOGUS ON"), "Invalid parameter was specified");
        lb.run("lb set SQLBLANKLINES OFF");
        lb.run("lb set SKIP_ROLLBACK ON");
        lb.run("lb set SAVE_CAPTURE ON");
        lb.run("lb set RESET ON");
        String reset = lb.run("lb show");
        for (String parameter : List.of("ENGINE +JDBC", "SCAN +OFF", "SQLBLANKLINES +ON", "SKIP_ROLLBACK +OFF", "SAVE_CAPTURE +OFF")) {
            // \b and \R pin the whole pair to one line: "SCAN +OFF" must end the line, so a value
            // such as "OFFX" would not pass.
            assertTrue(reset.matches("(?s).*\\b" + parameter + "\\R.*"), parameter + " in " + reset);
        }
    }

    @Test
    void helpListsTheCommandsAndTheOptionsOfOne() {
        LbCommand command = new LbCommand();
        contains(command.getHelp(lb.ctx, "").orElseThrow(), "update-testing-rollback");
        String status = command.getHelp(lb.ctx, "status").orElseThrow();
        // The status help carries its own options but not -reference-url, which belongs to the
        // diff jobs.
        assertTrue(status.contains("-changelog-file") && status.contains("-contexts") && !status.contains("-reference-url"), status);
        assertFalse(command.getHelp(lb.ctx, "nosuch").isPresent());
    }

    @Test
    void logAndDebugOptions() throws Exception {
        String log = lb.run("lb status -changelog-file c.xml -log");
        contains(log, "Produced logfile: sqlcl-lb-");
        // The log file lands in the session's folder because LbSession sets _PWD to it; the count
        // proves -log wrote exactly one.
        assertEquals(1, Files.list(dir).filter(f -> f.getFileName().toString().startsWith("sqlcl-lb-")).count());
        String debug = lb.run("lb status -changelog-file c.xml -debug");
        contains(debug, "-------Provided Arguments-------");
        contains(debug, "PARAM   changelog-file");
        contains(debug, "--------Command Arguments----------");
    }

    @Test
    void reportsCommandLineErrors() throws Exception {
        contains(lb.run("lb status"), "Invalid argument 'changelogFile': missing required argument");
        contains(lb.run("lb diff-changelog -reference-url " + lb.url("ref") + " -include-objects A -exclude-objects B"),
                "-include-objects and -exclude-objects cannot be used together");
        // The context still holds the session connection as current, yet a null connection
        // argument alone gives this error.
        contains(lb.run(null, "lb status -changelog-file c.xml"), "Unable to process command without a valid connection");
    }
}
