/*
 * Checks the SQL that ActionLogTableManager builds to record a change in
 * DATABASECHANGELOG_ACTIONS, and the delete that a rollback statement gets instead. Before each
 * test, an lb update session with Liquibase schema PUBLIC is activated. Setup then creates the
 * action table and an ALL_TAB_COLUMNS view over INFORMATION_SCHEMA, and parses a one-changeset
 * formatted SQL changelog into changeSet. The tests share db and changeSet. The command and
 * context that LbUtils holds statically are cleared after each test, so one activation cannot
 * carry over into the next.
 */
package oracle.dbtools.raptor.liquibase.actionlogging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.change.core.RawSQLChange;
import liquibase.changelog.ChangeLogHistoryService;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.database.Database;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;

import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunInternalScriptChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunOracleScriptChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SQL that records a change in the action log, as the change listener asks ActionLogTableManager for it. */
class ActionLogTableManagerTest {
    /**
     * The doubled quote inside the literal means the base64 round trip below must give the text
     * back byte for byte, escapes included.
     */
    static final String SQL = "insert into dept values (1, 'it''s');";

    @TempDir
    Path dir;
    Database db;
    ChangeSet changeSet;

    @BeforeEach
    void updateOfAChangelogWithASqlChange() throws Exception {
        LbSession lb = new LbSession(dir);
        // The -liquibase-schema-name PUBLIC option is why every expected table name below carries
        // the PUBLIC. prefix.
        db = lb.activate("lb update -changelog-file log.sql -liquibase-schema-name PUBLIC").getDb();
        // the 8 columns of the final action log, and the dictionary view the manager counts them in
        lb.conn.createStatement().execute("create table DATABASECHANGELOG_ACTIONS (ID varchar(255), SEQUENCE int, SQL clob, SXML clob,"
                + " AUTHOR varchar(255), FILENAME varchar(255), DEPLOYMENT_ID varchar(10), STATUS varchar(20));"
                + "create view ALL_TAB_COLUMNS as select TABLE_SCHEMA OWNER, TABLE_NAME, COLUMN_NAME from INFORMATION_SCHEMA.COLUMNS");
        // The changeset header dev:it's gives author dev and id it's, so the generated literals
        // must double the quote, as in 'it''s'.
        Files.writeString(dir.resolve("log.sql"), "--liquibase formatted sql\n--changeset dev:it's\n" + SQL + "\n");
        DirectoryResourceAccessor accessor = new DirectoryResourceAccessor(dir);
        // Only the first changeset is taken; the changelog written above has just one.
        changeSet = ChangeLogParserFactory.getInstance().getParser("log.sql", accessor)
                .parse("log.sql", new ChangeLogParameters(), accessor).getChangeSets().get(0);
    }

    @AfterEach
    void close() {
        // Clearing both statics after each test keeps this session's command from being seen by
        // later tests that read LbUtils.
        LbUtils.setCommand(null);
        LbUtils.setContext(null);
    }

    @Test
    void sqlChangeIsLoggedWithItsChangeSetAndItsSqlInBase64() throws Exception {
        ChangeLogHistoryService history = Scope.getCurrentScope().getSingleton(ChangeLogHistoryServiceFactory.class).getChangeLogService(db);
        // A deployment id must exist before the log SQL is built, because the block embeds it and
        // the assertion compares it with getDeploymentId().
        history.generateDeploymentId();
        RawSQLChange change = (RawSQLChange) changeSet.getChanges().get(0);
        String log = new ActionLogTableManager(db).getActionLogSql(change, change.getSql());
        assertTrue(log.startsWith("-- Logging Oracle Liquibase Extension actions to PUBLIC.DATABASECHANGELOG_ACTIONS\n DECLARE "), log);
        assertTrue(log.contains("\n id varchar2(2000) := 'it''s';") && log.contains("\n author varchar2(2000) := 'dev';")
                && log.contains("\n filename varchar2(2000) := 'log.sql';")
                && log.contains("\n dep varchar2(2000) := '" + history.getDeploymentId() + "';"), log);
        // The insert binds its seven values by name, and the execute immediate at the end must
        // pass them in the same column order.
        assertTrue(log.contains("insertlog varchar2(2000) := 'insert into PUBLIC.DATABASECHANGELOG_ACTIONS (id,author,filename,sql,sxml,"
                + "deployment_id,status) values (:id,:author,:filename,:action,:sxml,:dep,:status) returning rowid into :out';"), log);
        // The group captures the base64 text between q'{ and }'; decoding it as UTF-8 must give
        // back SQL exactly.
        Matcher action = Pattern.compile("\naction := utl_raw.cast_to_varchar2\\(utl_encode.base64_decode\\(utl_raw.cast_to_raw\\(q'\\{(.*)\\}'\\)\\)\\);").matcher(log);
        assertTrue(action.find(), log);
        assertEquals(SQL, new String(Base64.getDecoder().decode(action.group(1)), StandardCharsets.UTF_8));
        assertTrue(log.endsWith("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;\nend;"), log);
    }

    @Test
    void longScriptIsNotCapturedAndItsRollbackDeletesTheLatestRecord() throws Exception {
        RunOracleScriptChange script = new RunOracleScriptChange();
        script.setObjectName("install");
        // The failOnError argument is null, as an XML changeset that omits the attribute leaves
        // it; statement generation must cope with that.
        script.setChangeSet(new ChangeSet("it's", "dev", false, false, "log.sql", null, null, null)); // failOnError unset, as XML leaves it
        AbstractOracleStatement statement = (AbstractOracleStatement) script.generateStatements(db)[0];
        ActionLogTableManager tm = new ActionLogTableManager(db);
        // A script of 32769 characters is not stored: the logged action becomes the base64 of the
        // fixed text "Not capturing long script".
        String log = tm.getActionLogSql(statement, "x".repeat(32769));
        assertTrue(log.contains("(q'{" + Base64.getEncoder().encodeToString("Not capturing long script".getBytes()) + "}')"), log);
        // The rollback wrapper gets a delete, not an insert: it removes only the newest row, the
        // one with MAX(sequence), for the same id, filename and author, with the id quote doubled.
        // No SQL text is passed for it.
        assertEquals("delete from PUBLIC.DATABASECHANGELOG_ACTIONS  where id = 'it''s' and filename = 'log.sql' and author ='dev'"
                + " and sequence = (select Max(sequence) from PUBLIC.DATABASECHANGELOG_ACTIONS  where id = 'it''s' and filename = 'log.sql' and author ='dev')",
                tm.getActionLogSql(new RollbackOraclePlSqlStatement(statement), null));
        // a statement with an id but no change and no file, as rollbackOracleSxmlChange builds it, is copied as well
        RollbackOracleSxmlStatement unbound = new RollbackOracleSxmlStatement();
        unbound.setId("it's");
        // Copying a statement that has only an id must keep that id, even with no change or file
        // behind it.
        assertEquals("it's", new RollbackOraclePlSqlStatement(unbound).getId());
    }

    @Test
    void failedRollbackOfAChangeSetWithAnInternalChangeIsNotLogged() {
        ChangeSet internal = new ChangeSet("2", "dev", false, false, "log.sql", null, null, null);
        internal.addChange(new RunInternalScriptChange());
        // This test has no assertion: it passes as long as rollbackFailed returns without throwing
        // for a changeset that holds an internal script change.
        new OracleChangeExecListener().rollbackFailed(internal, null, db, new RuntimeException("rollback failed"));
    }
}
