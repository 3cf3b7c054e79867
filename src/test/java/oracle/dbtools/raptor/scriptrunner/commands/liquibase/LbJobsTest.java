/*
 * Runs each Liquibase job of lb against the H2 database of a new LbSession. It uses the
 * three-changeset c.xml that the session writes: create DEPT, tag v1, add LOC. Each test checks
 * both the printed text and the database state, using lb.query, lb.ran (the rows in
 * DATABASECHANGELOG) and lb.hasColumn. Every test has its own folder and database, so tests do not
 * depend on each other's order. Tests that need an applied schema call deploy first.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;

import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

import org.junit.jupiter.api.Test;

/** The Liquibase jobs of lb on H2, each run as the host runs it. */
class LbJobsTest extends SessionTest {
    private void deploy() throws Exception {
        // Leaves all three changesets applied: three rows in DATABASECHANGELOG and DEPT with its
        // LOC column.
        lb.run("lb update-testing-rollback -changelog-file c.xml");
    }

    @Test
    void updateTestingRollbackDeploysTheChangelog() throws Exception {
        String out = lb.run("lb update-testing-rollback -changelog-file c.xml");
        // The rollback message for changeset 3 shows that the rollback pass ran; the row count and
        // column then show that the final update pass applied everything again.
        assertTrue(out.contains("Rolling Back Changeset: c.xml::3::dev"), out);
        assertEquals(3, lb.ran());
        assertTrue(lb.hasColumn("DEPT", "LOC"));
    }

    @Test
    void updateSqlFormsWriteTheSqlWithoutRunningIt() throws Exception {
        String all = lb.run("lb update-sql -changelog-file c.xml");
        assertTrue(all.contains("CREATE TABLE DEPT") && all.contains("ALTER TABLE DEPT ADD LOC"), all);
        String count = lb.run("lb update-count-sql -changelog-file c.xml -count 1");
        // With -count 1, only changeset 1 is in the SQL, so it creates the table but does not add
        // LOC.
        assertTrue(count.contains("CREATE TABLE DEPT") && !count.contains("ADD LOC"), count);
        String toTag = lb.run("lb update-to-tag-sql -changelog-file c.xml -tag v1");
        assertTrue(toTag.contains("CREATE TABLE DEPT") && !toTag.contains("ADD LOC"), toTag);
        // The SQL-only forms ran nothing, so DEPT does not exist yet.
        assertNull(lb.query("select table_name from information_schema.tables where table_name='DEPT'"));
    }

    @Test
    void pendingContextTakesTheOutputOfTheCommand() throws Exception {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        ScriptRunnerContext pctx = new ScriptRunnerContext();
        pctx.setOutputStream(new BufferedOutputStream(pending));
        pctx.getMap().put(ScriptRunnerContext.SqlplusVariable._PWD.toString(), dir.toString());
        LbUtils.setPctx(pctx);
        String out = lb.run("lb status -changelog-file c.xml");
        // The context writes through a BufferedOutputStream, so without this flush pending could
        // still be empty.
        pctx.getOutputStream().flush();
        contains(pending.toString(), "3 changesets have not been applied");
        // The text went to the pending context instead of the session's own output.
        assertFalse(out.contains("3 changesets have not been applied"), out);
    }

    @Test
    void outputFileTakesTheOutputAndIsNotOverwritten() throws Exception {
        String out = lb.run("lb update-sql -changelog-file c.xml -output-file out.sql");
        // The relative file name resolves against the session folder held in _PWD.
        assertTrue(out.contains("File " + dir.resolve("out.sql") + " generated"), out);
        assertFalse(out.contains("CREATE TABLE"), out);
        assertTrue(Files.readString(dir.resolve("out.sql")).contains("CREATE TABLE DEPT"));
        lb.run("lb update-sql -changelog-file c.xml -output-file out.sql");
        // The second run finds out.sql already there and writes out_1.sql instead.
        assertTrue(Files.readString(dir.resolve("out_1.sql")).contains("CREATE TABLE DEPT"));
    }

    @Test
    void statusHistoryValidateAndUnexpectedChangesets() throws Exception {
        contains(lb.run("lb status -changelog-file c.xml"), "3 changesets have not been applied");
        deploy();
        contains(lb.run("lb status -changelog-file c.xml"), "is up to date");
        String history = lb.run("lb history");
        assertTrue(history.contains("Applied 3 changeset(s)") && history.contains("c.xml::3::dev"), history);
        contains(lb.run("lb validate -changelog-file c.xml"), "No validation errors found");
        // The greedy (?s) match runs from changeset 3 to the last </changeSet>, which is its own,
        // so changesets 1 and 2 remain. The database still records 3, which makes the one
        // unexpected change.
        Files.writeString(dir.resolve("c.xml"), LbSession.CHANGELOG.replaceAll("(?s)<changeSet id=\"3\".*</changeSet>", ""));
        contains(lb.run("lb unexpected-changesets -changelog-file c.xml"), "1 unexpected changes were found");
    }

    @Test
    void calculateChecksumPrintsTheChecksum() throws Exception {
        String out = lb.run("lb calculate-checksum -changelog-file c.xml -changeset-identifier c.xml::1::dev");
        // The checksum must start a line as "9:" followed by 32 lowercase hex digits and then
        // whitespace.
        assertTrue(out.matches("(?s).*\\n9:[0-9a-f]{32}\\s.*"), out);
    }

    @Test
    void tagAndTagExists() throws Exception {
        deploy();
        contains(lb.run("lb tag-exists -tag v9"), "The tag 'v9' does NOT exist");
        contains(lb.run("lb tag -tag v9"), "Successfully tagged");
        contains(lb.run("lb tag-exists -tag v9"), "The tag 'v9' already exists");
    }

    @Test
    void rollbackToTagCountAndDate() throws Exception {
        deploy();
        // The -sql form only prints the rollback; the column is still there afterwards.
        contains(lb.run("lb rollback-sql -changelog-file c.xml -tag v1"), "ALTER TABLE DEPT DROP COLUMN LOC");
        assertTrue(lb.hasColumn("DEPT", "LOC"));
        lb.run("lb rollback -changelog-file c.xml -tag v1");
        assertFalse(lb.hasColumn("DEPT", "LOC"));
        // One row is left, so the tagDatabase changeset is rolled back together with changeset 3.
        assertEquals(1, lb.ran());
        contains(lb.run("lb rollback-count-sql -changelog-file c.xml -count 1"), "DROP TABLE DEPT");
        lb.run("lb rollback-count -changelog-file c.xml -count 1");
        assertEquals(0, lb.ran());
        deploy();
        // Every changeset ran after 2000-01-01, so rolling back to that date undoes all of them.
        contains(lb.run("lb rollback-to-date-sql -changelog-file c.xml -date 2000-01-01"), "DROP TABLE DEPT");
        lb.run("lb rollback-to-date -changelog-file c.xml -date 2000-01-01");
        assertEquals(0, lb.ran());
    }

    @Test
    void futureRollbackSqlForms() throws Exception {
        // -tag v1 stops the update at the tag, leaving changeset 3 pending, and that pending
        // change is what the future-rollback SQL undoes. rollback-count 1 then makes changeset 2
        // pending as well.
        lb.run("lb update-testing-rollback -changelog-file c.xml -tag v1");
        contains(lb.run("lb future-rollback-sql -changelog-file c.xml"), "ALTER TABLE DEPT DROP COLUMN LOC");
        contains(lb.run("lb future-rollback-count-sql -changelog-file c.xml -count 1"), "DROP COLUMN LOC");
        lb.run("lb rollback-count -changelog-file c.xml -count 1");
        contains(lb.run("lb future-rollback-from-tag-sql -changelog-file c.xml -tag v1"), "Rolling Back ChangeSet: c.xml::2::dev");
    }

    @Test
    void changelogSyncFormsMarkWithoutRunning() throws Exception {
        contains(lb.run("lb changelog-sync-to-tag-sql -changelog-file c.xml -tag v1"), "INSERT INTO DATABASECHANGELOG");
        lb.run("lb changelog-sync-to-tag -changelog-file c.xml -tag v1");
        // Syncing to v1 records changesets 1 and 2; the later sync adds only changeset 3, which is
        // why its SQL shows id '3'.
        assertEquals(2, lb.ran());
        contains(lb.run("lb changelog-sync-sql -changelog-file c.xml"), "VALUES ('3', 'dev'");
        lb.run("lb changelog-sync -changelog-file c.xml");
        assertEquals(3, lb.ran());
        // The sync forms only insert rows into DATABASECHANGELOG; DEPT is never created.
        assertNull(lb.query("select table_name from information_schema.tables where table_name='DEPT'"));
    }

    @Test
    void markNextChangesetRanAndClearChecksums() throws Exception {
        contains(lb.run("lb mark-next-changeset-ran-sql -changelog-file c.xml"), "VALUES ('1', 'dev'");
        lb.run("lb mark-next-changeset-ran -changelog-file c.xml");
        // The next pending changeset is 1, so it alone is recorded.
        assertEquals(1, lb.ran());
        lb.run("lb clear-checksums");
        // The table has one row here, so null means its checksum was cleared rather than that no
        // row was found.
        assertNull(lb.query("select MD5SUM from DATABASECHANGELOG"));
    }

    @Test
    void listAndReleaseLocks() throws Exception {
        deploy();
        // Marks the lock as held by 'other' directly in the table, so list-locks has a holder to
        // show.
        lb.conn.createStatement().execute("update DATABASECHANGELOGLOCK set LOCKED=TRUE, LOCKEDBY='other', LOCKGRANTED=NOW()");
        contains(lb.run("lb list-locks"), "other");
        contains(lb.run("lb release-locks"), "Successfully released all database change log locks");
        assertEquals("FALSE", lb.query("select LOCKED from DATABASECHANGELOGLOCK"));
    }

    @Test
    void diffAndSnapshotsAgainstAReferenceDatabase() throws Exception {
        // A second H2 database, "ref", in the same folder serves as the reference and holds EMP,
        // which the main database lacks.
        DriverManager.getConnection(lb.url("ref")).createStatement().execute("create table EMP(ID INT PRIMARY KEY, ENAME VARCHAR(30))");
        String ref = " -reference-url " + lb.url("ref");
        contains(lb.run("lb diff" + ref), "Missing Table(s): \n     EMP");
        contains(lb.run("lb diff-changelog" + ref), "<dropTable tableName=\"EMP\"/>");
        // The catalog names come from the database file names given to url: ref and db.
        contains(lb.run("lb snapshot-reference" + ref), "Catalog & Schema: REF / PUBLIC");
        deploy();
        String snapshot = lb.run("lb snapshot");
        assertTrue(snapshot.contains("Catalog & Schema: DB / PUBLIC") && snapshot.contains("DEPT"), snapshot);
    }

    @Test
    void generateChangelogAndData() throws Exception {
        deploy();
        // Adding a row gives the data job an insert to print.
        lb.conn.createStatement().execute("insert into DEPT values (1, 'SALES', 'NY')");
        contains(lb.run("lb generate-changelog"), "<createTable tableName=\"DEPT\">");
        // With a file, the changelog goes to gen.xml instead of the output.
        lb.run("lb generate-changelog -changelog-file " + dir.resolve("gen.xml"));
        assertTrue(Files.readString(dir.resolve("gen.xml")).contains("<createTable tableName=\"DEPT\">"));
        String data = lb.run("lb data");
        assertTrue(data.contains("<insert tableName=\"DEPT\">") && !data.contains("createTable"), data);
    }

    @Test
    void dbDocWritesTheDocumentation() throws Exception {
        deploy();
        // Liquibase writes the documentation relative to the process's directory
        lb.run("lb db-doc -changelog-file c.xml -output-directory target/dbdoc");
        // The check uses the same process-relative path, so this file sits outside the temporary
        // folder and stays after the test.
        assertTrue(Files.exists(Path.of("target/dbdoc/tables/DB.PUBLIC/dept.html")));
    }

    @Test
    void dropAllDropsTheObjects() throws Exception {
        deploy();
        contains(lb.run("lb drop-all"), "All objects dropped");
        assertNull(lb.query("select table_name from information_schema.tables where table_name='DEPT'"));
    }

    @Test
    void searchPathAndDefaultsFile() throws Exception {
        Files.createDirectories(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub/s.xml"), LbSession.CHANGELOG);
        // s.xml is found through the search path; the changeset ids name the file relative to it.
        contains(lb.run("lb status -changelog-file s.xml -search-path sub"), "s.xml::1::dev");
        Files.writeString(dir.resolve("lb.properties"), "liquibase.command.changelogFile=sub/s.xml\n");
        // The defaults file supplies the changelog as sub/s.xml, so that path appears in the ids.
        contains(lb.run("lb status -defaults-file lb.properties"), "sub/s.xml::3::dev");
    }
}
