/*
 * Runs each changeset writer from ChangeSetFactory on a function DDL held in the command's DDL
 * option. The output is written to a file and read back with Liquibase's parser for that file's
 * extension. Before each test, a generate-db-object command with -runonchange, contexts ctx1 and
 * labels lab1 is activated. writeAndParse checks for every format that these settings, failOnError
 * false and the generated author survive. The command lives statically in LbUtils and is cleared
 * after each test.
 */
package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import liquibase.change.core.RawSQLChange;
import liquibase.changelog.ChangeLogParameters;
import liquibase.changelog.ChangeSet;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;

import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateFunctionChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateTriggerChange;
import oracle.dbtools.raptor.liquibase.generator.ChangeSetFactory;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbSession;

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

    @BeforeEach
    void generateDbObjectCommand() throws Exception {
        // The DDL option carries the function text that every writer puts into its changeset.
        new LbSession(dir).activate("lb generate-db-object -object-type FUNCTION -object-name F1 -runonchange -contexts ctx1 -labels lab1")
                .setOptionValue(LBOptions.Options.DDL, DDL);
    }

    @AfterEach
    void close() {
        LbUtils.setCommand(null);
        LbUtils.setContext(null);
    }

    private ChangeSet writeAndParse(String format) throws Exception {
        return writeAndParse(format, false);
    }

    private ChangeSet writeAndParse(String format, boolean disableTransaction) throws Exception {
        // The format is upper-cased as the factory key, so "yaml" asks for "YAML"; the cast
        // reaches getData for the transaction flag.
        AbstractChangeSet writer = (AbstractChangeSet) new ChangeSetFactory().getChangeGenerator(format.toUpperCase());
        // The flag is set before getChange so the written text reflects it in runInTransaction.
        writer.getData().setDISABLETRANS(disableTransaction);
        String text = writer.getChange();
        // The file extension decides which Liquibase parser reads the text back.
        Files.writeString(dir.resolve("changelog." + format), text);
        DirectoryResourceAccessor accessor = new DirectoryResourceAccessor(dir);
        ChangeSet changeSet = ChangeLogParserFactory.getInstance().getParser("changelog." + format, accessor)
                .parse("changelog." + format, new ChangeLogParameters(), accessor).getChangeSets().get(0);
        assertEquals(Boolean.FALSE, changeSet.getFailOnError(), text);
        assertTrue(changeSet.isRunOnChange(), text);
        assertEquals("ctx1", changeSet.getContextFilter().toString(), text);
        assertEquals("lab1", changeSet.getLabels().toString(), text);
        // The author is the schema in parentheses followed by -Generated, here built from the
        // PUBLIC owner in the DDL.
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
        // The "PUBLIC". owner becomes "%USER_NAME%".; both sides are stripped because the leading
        // blank line and indent need not survive, but ]]>, quotes, # and a colon must.
        assertEquals(DDL.replace("\"PUBLIC\".", "\"%USER_NAME%\".").strip(), change.getSource().strip());
    }

    @ParameterizedTest
    @ValueSource(strings = {"xml", "yaml"})
    void endsTriggerBodyWithSlashBeforeItsAlter(String format) throws Exception {
        // With object type TRIGGER and an ALTER TRIGGER after END;, the writer must put a "/" line
        // between the body and the ALTER.
        LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE, "TRIGGER");
        LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL,
                "\n  CREATE OR REPLACE TRIGGER \"PUBLIC\".\"T1\" BEFORE INSERT ON \"PUBLIC\".\"D\"\nBEGIN\n  NULL;\nEND;\nALTER TRIGGER \"PUBLIC\".\"T1\" ENABLE;\n");
        CreateTriggerChange change = assertInstanceOf(CreateTriggerChange.class, writeAndParse(format).getChanges().get(0));
        assertTrue(change.getSource().contains("END;\n/\nALTER TRIGGER"), change.getSource());
        // The lower-case object type must lead to the same slash line.
        LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE, "trigger");
        change = assertInstanceOf(CreateTriggerChange.class, writeAndParse(format).getChanges().get(0));
        assertTrue(change.getSource().contains("END;\n/\nALTER TRIGGER"), change.getSource());
    }

    @ParameterizedTest
    @ValueSource(strings = {"xml", "yaml", "sql"})
    void changeSetRunsInATransactionUnlessItIsDisabled(String format) throws Exception {
        assertTrue(writeAndParse(format, false).isRunInTransaction());
        // Each call makes a new writer, so the second parse sees DISABLETRANS true and must give
        // runInTransaction false.
        assertFalse(writeAndParse(format, true).isRunInTransaction());
    }

    @Test
    void yamlIsWrittenWhenTheConnectionHasNoCurrentSchema() throws Exception {
        YamlChangeSet writer = new YamlChangeSet();
        // A null schema, as from a connection with no current schema, must still produce a YAML
        // changeset.
        writer.getData().setSCHEMA(null);
        assertTrue(writer.getChange().contains("createOracleFunction"));
    }

    @Test
    void writesFormattedSqlWhoseAttributesLiquibaseReads() throws Exception {
        RawSQLChange change = assertInstanceOf(RawSQLChange.class, writeAndParse("sql").getChanges().get(0));
        // The SQL format reads back as a RawSQLChange whose text also has the owner replaced by
        // %USER_NAME%.
        assertTrue(change.getSql().contains("\"%USER_NAME%\".\"F1\" RETURN VARCHAR2 IS\nBEGIN"), change.getSql());
    }
}
