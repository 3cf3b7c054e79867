package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import liquibase.change.core.RawSQLChange;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;

import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateFunctionChange;
import oracle.dbtools.raptor.liquibase.generator.ChangeSetFactory;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Each change-set writer's output for one function, read back by Liquibase's changelog parsers. */
class ChangeSetWritersTest {
    /* as DBMS_METADATA gives it (leading blank line, indented first line), with characters XML and YAML treat specially */
    static final String DDL = "\n  CREATE OR REPLACE FUNCTION \"PUBLIC\".\"F1\" RETURN VARCHAR2 IS\n"
            + "BEGIN\n  RETURN 'a: ]]> \"b\" #c';\nEND;\n";

    @TempDir
    Path dir;
    Connection conn;

    @BeforeEach
    void generateDbObjectCommand() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:" + dir.resolve("db"));
        ScriptRunnerContext ctx = new ScriptRunnerContext();
        ctx.setOutputStream(new BufferedOutputStream(new ByteArrayOutputStream()));
        ctx.setCurrentConnection(conn);
        ctx.setBaseConnection(conn);
        LbUtils.setContext(ctx);
        List<String> errors = new ArrayList<>();
        ActiveCommand ac = ActiveCommand.createActiveCommand(new Parser(LBOptions.commandType, null)
                .parse("lb generate-db-object -object-type FUNCTION -object-name F1 -runonchange -contexts ctx1"
                        + " -labels lab1", errors::add).orElseThrow(() -> new AssertionError(errors)), ctx, conn);
        ac.setOptionValue(LBOptions.Options.DDL, DDL);
        LbUtils.setCommand(ac);
    }

    @AfterEach
    void close() throws Exception {
        LbUtils.setCommand(null);
        LbUtils.setContext(null);
        conn.close();
    }

    private ChangeSet writeAndParse(String format) throws Exception {
        String text = new ChangeSetFactory().getChangeGenerator(format.toUpperCase()).getChange();
        Files.writeString(dir.resolve("changelog." + format), text);
        DirectoryResourceAccessor accessor = new DirectoryResourceAccessor(dir);
        ChangeSet changeSet = ChangeLogParserFactory.getInstance().getParser("changelog." + format, accessor)
                .parse("changelog." + format, new ChangeLogParameters(), accessor).getChangeSets().get(0);
        assertEquals(Boolean.FALSE, changeSet.getFailOnError(), text);
        assertTrue(changeSet.isRunOnChange(), text);
        assertEquals("ctx1", changeSet.getContextFilter().toString(), text);
        assertEquals("lab1", changeSet.getLabels().toString(), text);
        assertEquals("(PUBLIC)-Generated", changeSet.getAuthor(), text);
        return changeSet;
    }

    @ParameterizedTest
    @ValueSource(strings = {"xml", "json", "yaml"})
    void writesOracleChangeLiquibaseReads(String format) throws Exception {
        CreateFunctionChange change = assertInstanceOf(CreateFunctionChange.class, writeAndParse(format).getChanges().get(0));
        assertEquals("F1", change.getObjectName());
        assertEquals("FUNCTION", change.getObjectType());
        assertEquals("PUBLIC", change.getOwnerName());
        assertEquals(Boolean.FALSE, change.getReplaceIfExists());
        assertEquals(DDL.replace("\"PUBLIC\".", "\"%USER_NAME%\".").strip(), change.getSource().strip());
    }

    @Test
    void writesFormattedSqlWhoseAttributesLiquibaseReads() throws Exception {
        RawSQLChange change = assertInstanceOf(RawSQLChange.class, writeAndParse("sql").getChanges().get(0));
        assertTrue(change.getSql().contains("\"%USER_NAME%\".\"F1\" RETURN VARCHAR2 IS\nBEGIN"), change.getSql());
    }
}
