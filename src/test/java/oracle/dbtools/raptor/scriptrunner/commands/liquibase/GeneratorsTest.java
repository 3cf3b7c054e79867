/*
 * Checks the controller files the generators write by reading them back with Liquibase, and checks
 * the rules the controlfile command follows when its output file or directory already exists. The
 * dir, lb and contains members come from SessionTest. Each test activates or runs its own lb
 * command on that session.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;

import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunApexScriptChange;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.ApexUtils;

import org.junit.jupiter.api.Test;

/** The controllers the generators write, read back by Liquibase, and the file rules of their writes. */
class GeneratorsTest extends SessionTest {
    /**
     * Writes text to a file under dir and parses it with the parser chosen by the file's
     * extension.
     */
    private DatabaseChangeLog parse(String file, String text) throws Exception {
        Files.writeString(dir.resolve(file), text);
        DirectoryResourceAccessor accessor = new DirectoryResourceAccessor(dir);
        return ChangeLogParserFactory.getInstance().getParser(file, accessor).parse(file, new ChangeLogParameters(), accessor);
    }

    @Test
    void schemaControllerIncludesTheChangelogsInOrder() throws Exception {
        lb.activate("lb generate-schema -split");
        Files.createDirectories(dir.resolve("table"));
        Files.writeString(dir.resolve("table/dept_table.xml"), LbSession.CHANGELOG);
        Files.writeString(dir.resolve("emp_view.xml"), LbSession.CHANGELOG.replace("author=\"dev\"", "author=\"view\""));
        // One path is relative and one absolute; the changesets must come out in list order, three
        // per file, with the view's author changed so the two files can be told apart.
        String controller = new SchemaGenerator().genLbController(List.of("table/dept_table.xml", dir.resolve("emp_view.xml").toString()));
        List<String> changeSets = parse("controller.xml", controller).getChangeSets().stream()
                .map(ChangeSet::toString).collect(Collectors.toList());
        assertEquals(List.of("table/dept_table.xml::1::dev", "table/dept_table.xml::2::dev", "table/dept_table.xml::3::dev",
                "emp_view.xml::1::view", "emp_view.xml::2::view", "emp_view.xml::3::view"), changeSets, controller);
    }

    @Test
    void apexControllerInstallsTheExportedApplication() throws Exception {
        lb.activate("lb generate-apex-object -applicationid 100 -contexts c1 -fail-on-error");
        LinkedList<APEXExport.RowDetails> rows = new LinkedList<>();
        // 100, WS1 and f100.sql are the values checked in the generated install source below.
        rows.add(new APEXExport.RowDetails("prompt f100", "1", "WS1", "100", dir.resolve("f100.sql").toString(), "HR", null, null, "200"));
        String controller = ApexUtils.genApexController(rows, lb.conn);
        ChangeSet install = parse("install.xml", controller).getChangeSets().get(0);
        // The id is INSTALL_ plus the application id, and failOnError and the context come from
        // -fail-on-error and -contexts.
        assertEquals("INSTALL_100", install.getId());
        assertEquals(Boolean.TRUE, install.getFailOnError());
        assertEquals("c1", install.getContextFilter().toString());
        RunApexScriptChange change = assertInstanceOf(RunApexScriptChange.class, install.getChanges().get(0));
        // Ids are quoted as q'[...]' literals, and the source ends by running the exported file
        // with @@.
        assertTrue(change.getSource().contains("q'[100]'") && change.getSource().contains("q'[WS1]'")
                && change.getSource().trim().endsWith("@@f100.sql"), change.getSource());
    }

    @Test
    void writtenFilesAreNumberedUnlessOverwriteFilesIsSet() throws Exception {
        lb.run("lb generate-controlfile -output-file sub/ctl.xml");
        // The second write to sub/ctl.xml goes to a numbered directory, sub_1, because the first
        // file already exists.
        assertTrue(lb.run("lb generate-controlfile -output-file sub/ctl.xml").contains(dir.resolve("sub_1/ctl.xml").toString()));
        lb.run("lb generate-controlfile");
        Files.writeString(dir.resolve("controller.xml"), "old");
        // With -overwrite-files, the existing controller.xml is replaced with the template whose
        // include still holds the {filename.xml} placeholder.
        assertTrue(lb.run("lb generate-controlfile -overwrite-files").contains(dir.resolve("controller.xml") + " created"));
        assertTrue(Files.readString(dir.resolve("controller.xml")).contains("<include file=\"{filename.xml}\"/>"));
        lb.run("lb generate-controlfile -output-file \"my ctl.xml\"");
        // A name with a space becomes my_ctl, and the second write numbers the file itself, giving
        // my_ctl_1.xml.
        contains(lb.run("lb generate-controlfile -output-file \"my ctl.xml\""), dir.resolve("my_ctl_1.xml") + " created");
    }
}
