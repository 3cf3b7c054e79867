/*
 * Turns Oracle changes into statements, runs them through SqlGeneratorFactory for an
 * OracleDatabase, and compares the single SQL text produced. Each test first activates an lb
 * update command with app id override 200 and app schema APPS. After each test the executor
 * service is reset and the LbUtils command and context are cleared, since the logging executor and
 * the command are global. Tests that need a database attach a JDBC connection from a new LbSession
 * to the OracleDatabase field.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringWriter;
import java.nio.file.Path;

import liquibase.Scope;
import liquibase.changelog.ChangeSet;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.UnexpectedLiquibaseException;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.sql.Sql;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateGrantChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateProcedureChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropGrantChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropProcedureChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropRefConstraintChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunApexScriptChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunInternalScriptChange;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbSession;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SQL the Oracle generators build from a change's source or its action log, for an Oracle database (on H2 where the log is read). */
class PlSqlGeneratorsTest {
    /**
     * JUnit makes a fresh test instance for each test by default, so a connection set in one test
     * does not reach the others.
     */
    final OracleDatabase oracle = new OracleDatabase();

    @TempDir
    Path dir;

    @BeforeEach
    void updateCommand() throws Exception {
        // The overrides 200 and APPS are the values the APEX test expects in place of its
        // placeholders.
        new LbSession(dir).activate("lb update -changelog-file c.xml -override-app-id 200 -override-app-schema APPS");
    }

    @AfterEach
    void close() {
        // Without this reset, the LoggingExecutor installed by the update-sql test would stay
        // registered for later tests.
        Scope.getCurrentScope().getSingleton(ExecutorService.class).reset();
        LbUtils.setCommand(null);
        LbUtils.setContext(null);
    }

    /**
     * Every change gets object name P1 and owner HR before its statements are generated from the
     * given source.
     */
    private String sql(AbstractOracleChange change, String source) {
        change.setObjectName("P1");
        change.setOwnerName("HR");
        change.setSource(source);
        return sql(change.generateStatements(oracle));
    }

    private String sql(SqlStatement[] statements) {
        Sql[] sql = SqlGeneratorFactory.getInstance().generateSql(statements, oracle);
        // Each statement tested here must produce exactly one Sql.
        assertEquals(1, sql.length);
        return sql[0].toSql();
    }

    @Test
    void procedureIsCreatedOrReplacedInTheCurrentSchema() {
        // The "%USER_NAME%". qualifier is removed rather than replaced by HR, CREATE OR REPLACE is
        // prefixed, and the trailing newline is trimmed.
        assertEquals("CREATE OR REPLACE PROCEDURE \"P1\" AS\nBEGIN\n  NULL;\nEND;",
                sql(new CreateProcedureChange(), "PROCEDURE \"%USER_NAME%\".\"P1\" AS\nBEGIN\n  NULL;\nEND;\n"));
        // validation, as Liquibase runs it before an update, keeps the SQL in the statement for the run
        CreateProcedureChange change = new CreateProcedureChange();
        change.setObjectName("P1");
        change.setOwnerName("HR");
        change.setSource("PROCEDURE \"%USER_NAME%\".\"P1\" AS BEGIN NULL; END;");
        SqlStatement[] statements = change.generateStatements(oracle);
        // Validation runs first, as Liquibase does; generating afterwards must still give the same
        // SQL, so validating must not use up the statement's text.
        assertFalse(SqlGeneratorFactory.getInstance().validate(statements[0], oracle).hasErrors());
        assertEquals("CREATE OR REPLACE PROCEDURE \"P1\" AS BEGIN NULL; END;", sql(statements));
    }

    @Test
    void dropsOfGrantsAndForeignKeysRewriteTheKeywordsAndNotTheNames() throws Exception {
        oracle.setConnection(new JdbcConnection(new LbSession(dir).conn));
        DropGrantChange revoke = new DropGrantChange();
        revoke.setObjectType("GRANT");
        // GRANT ... TO becomes REVOKE ... FROM, while the quoted names are left alone even though
        // "GRANTEE" contains GRANT and "TOTALS" contains TO.
        assertEquals("REVOKE SELECT ON \"HR\".\"TOTALS\" FROM \"GRANTEE\"", sql(revoke, "GRANT SELECT ON \"HR\".\"TOTALS\" TO \"GRANTEE\""));
        DropRefConstraintChange dropFk = new DropRefConstraintChange();
        dropFk.setObjectType("REFCONSTRAINT");
        // ADD CONSTRAINT becomes DROP CONSTRAINT and the FOREIGN KEY clause is cut off, while
        // "ADDRESSES", which starts with ADD, is left intact.
        assertEquals("ALTER TABLE \"HR\".\"ADDRESSES\" DROP CONSTRAINT \"ADDR_FK\"",
                sql(dropFk, "ALTER TABLE \"HR\".\"ADDRESSES\" ADD CONSTRAINT \"ADDR_FK\" FOREIGN KEY (\"D\") REFERENCES \"HR\".\"D\" (\"ID\") ENABLE"));
    }

    @Test
    void internalScriptWithoutAScriptFailsToGenerate() {
        RunInternalScriptChange script = new RunInternalScriptChange();
        script.setSourceType("STRING");
        script.setSource("");
        // A STRING-sourced internal script with an empty source must throw
        // UnexpectedLiquibaseException somewhere between statement and SQL generation; both steps
        // run inside the lambda.
        assertThrows(UnexpectedLiquibaseException.class, () -> sql(script.generateStatements(oracle)));
    }

    @Test
    void updateSqlEndsTheProcedureWithASlashLine() {
        // A LoggingExecutor registered for jdbc on this database stands in for update-sql output;
        // with it, the SQL text gains a slash line and a trailing -- line.
        Scope.getCurrentScope().getSingleton(ExecutorService.class).setExecutor("jdbc", oracle, new LoggingExecutor(null, new StringWriter(), oracle));
        assertEquals("CREATE OR REPLACE PROCEDURE \"P1\" AS\nBEGIN\n  NULL;\nEND;\n/     \n--",
                sql(new CreateProcedureChange(), "PROCEDURE \"%USER_NAME%\".\"P1\" AS\nBEGIN\n  NULL;\nEND;"));
    }

    @Test
    void roleGrantIsGivenToTheOwner() {
        CreateGrantChange grant = new CreateGrantChange();
        grant.setObjectType("ROLE_GRANT");
        // Leading blanks are trimmed, %USER_NAME% becomes the owner HR instead of being removed,
        // and a semicolon is appended.
        assertEquals("GRANT \"DBA\" TO \"HR\";", sql(grant, "  GRANT \"DBA\" TO \"%USER_NAME%\""));
    }

    @Test
    void apexScriptTakesTheOverridesOfTheCommand() {
        RunApexScriptChange script = new RunApexScriptChange();
        script.setSourceType("STRING");
        // ${lb.apex.appId} becomes 200 and ${lb.apex.schema} becomes APPS; the alias has no
        // override and becomes empty, and the trailing slash line is dropped.
        assertEquals("begin install(200, APPS, ''); end;", sql(script, "begin install(${lb.apex.appId}, ${lb.apex.schema}, '${lb.apex.alias}'); end;\n/"));
    }

    @Test
    void dropRunForwardDropsWhileTheInverseOfACreateRestoresTheLoggedObject() throws Exception {
        LbSession lb = new LbSession(dir);
        // Reactivating with Liquibase schema PUBLIC points the action-log lookup at
        // PUBLIC.DATABASECHANGELOG_ACTIONS, the table created below.
        lb.activate("lb update -changelog-file c.xml -liquibase-schema-name PUBLIC");
        oracle.setConnection(new JdbcConnection(lb.conn));
        // the changeset's action row, as the listener logs it before the changeset runs, and the dictionary view it is looked up in
        lb.conn.createStatement().execute("create table DATABASECHANGELOG_ACTIONS (ID varchar(255), SEQUENCE int, SXML clob, AUTHOR varchar(255), FILENAME varchar(255));"
                + "insert into DATABASECHANGELOG_ACTIONS values ('1', 1, 'CREATE OR REPLACE PROCEDURE \"%USER_NAME%\".\"P1\" AS BEGIN NULL; END;', 'dev', 'c.xml');"
                + "create view ALL_TABLES as select TABLE_SCHEMA OWNER, TABLE_NAME from INFORMATION_SCHEMA.TABLES");
        // Id 1, author dev and file c.xml match the inserted action row, which is how the create's
        // inverse finds the logged text.
        ChangeSet changeSet = new ChangeSet("1", "dev", false, false, "c.xml", null, null, null);
        CreateProcedureChange create = new CreateProcedureChange();
        DropProcedureChange drop = new DropProcedureChange();
        for (AbstractOracleChange change : new AbstractOracleChange[] {create, drop}) {
            change.setObjectName("P1");
            change.setOwnerName("HR");
            changeSet.addChange(change);
        }
        // Run forward, the drop gives DROP PROCEDURE "P1" with no owner qualifier.
        assertEquals("DROP PROCEDURE \"P1\"", sql(drop.generateStatements(oracle)));
        // With a logged row present, the create's inverse rebuilds the logged create text,
        // stripped of the %USER_NAME% qualifier, instead of dropping the procedure.
        assertEquals("CREATE OR REPLACE PROCEDURE \"P1\" AS BEGIN NULL; END;", sql(create.generateRollbackStatements(oracle)));
    }
}
