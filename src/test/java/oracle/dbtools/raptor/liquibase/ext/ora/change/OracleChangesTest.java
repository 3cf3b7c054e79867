/*
 * Builds one XML changelog with a changeset for each change class listed in the Change service
 * file. Each changeset uses the class's DatabaseChange name as a tag in the Oracle extension
 * namespace. Liquibase parses the changelog once, in BeforeAll. CLASSES and PARSED are then paired
 * by index in both tests, so the changeset order must follow the service file order. The first
 * test checks that every attribute came through. The second checks which change types can be
 * rolled back and what statement their inverse is.
 */
package oracle.dbtools.raptor.liquibase.ext.ora.change;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import liquibase.change.Change;
import liquibase.change.DatabaseChange;
import liquibase.changelog.ChangeLogParameters;
import liquibase.database.core.OracleDatabase;
import liquibase.parser.ChangeLogParserFactory;
import liquibase.resource.DirectoryResourceAccessor;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every registered Oracle change type, read by Liquibase from an XML changelog; their messages and inverses. */
class OracleChangesTest {
    static final List<Class<?>> CLASSES = new ArrayList<>();
    static final List<Change> PARSED = new ArrayList<>();

    @BeforeAll
    static void parseChangelogOfEveryChangeType(@TempDir Path dir) throws Exception {
        StringBuilder xml = new StringBuilder("<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n"
                + " xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
                + " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n");
        // Each whitespace-separated token must name a loadable class that carries the
        // DatabaseChange annotation; otherwise forName or getAnnotation(...).name() throws and the
        // whole class fails.
        try (InputStream in = OracleChangesTest.class.getResourceAsStream("/META-INF/services/liquibase.change.Change")) {
            for (String name : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\\s+")) {
                Class<?> type = Class.forName(name);
                String tag = type.getAnnotation(DatabaseChange.class).name();
                int i = CLASSES.size();
                CLASSES.add(type);
                // The index i goes into the id, objectName OBJi, objectType TYPEi and the source,
                // so every attribute traces back to its class; the CDATA keeps <&> raw.
                xml.append(" <changeSet id=\"").append(i).append("\" author=\"dev\"><n0:").append(tag)
                        .append(" objectName=\"OBJ").append(i).append("\" objectType=\"TYPE").append(i)
                        .append("\" ownerName=\"HR\" replaceIfExists=\"false\" sourceType=\"STRING\">")
                        .append("<n0:source><![CDATA[source ").append(i).append(" <&>]]></n0:source></n0:").append(tag).append("></changeSet>\n");
            }
        }
        Files.writeString(dir.resolve("all.xml"), xml.append("</databaseChangeLog>\n"));
        DirectoryResourceAccessor accessor = new DirectoryResourceAccessor(dir);
        ChangeLogParserFactory.getInstance().getParser("all.xml", accessor).parse("all.xml", new ChangeLogParameters(), accessor)
                .getChangeSets().forEach(changeSet -> PARSED.addAll(changeSet.getChanges()));
    }

    @Test
    void liquibaseReadsEachChangeTypeIntoItsClassWithItsAttributes() {
        // This is the number of registered change types; adding or removing a line in the service
        // file must change both counts.
        assertEquals(44, CLASSES.size());
        assertEquals(44, PARSED.size());
        for (int i = 0; i < CLASSES.size(); i++) {
            // The cast assumes every registered change type extends AbstractOracleChange.
            AbstractOracleChange change = (AbstractOracleChange) assertInstanceOf(CLASSES.get(i), PARSED.get(i));
            String at = CLASSES.get(i).getSimpleName();
            assertEquals("OBJ" + i, change.getObjectName(), at);
            assertEquals("TYPE" + i, change.getObjectType(), at);
            assertEquals("HR", change.getOwnerName(), at);
            assertEquals(Boolean.FALSE, change.getReplaceIfExists(), at);
            assertEquals("STRING", change.getSourceType(), at);
            assertEquals("source " + i + " <&>", change.getSource(), at);
            // The change reports its changeset's id, so the change for index 7 must return "7".
            assertEquals(String.valueOf(i), change.getId(), at);
        }
    }

    @Test
    void createChangesRollBackByTheDropOfTheSameObject() throws Exception {
        OracleDatabase oracle = new OracleDatabase();
        for (Change change : PARSED) {
            String type = change.getClass().getSimpleName();
            // Only types named Create*, plus DropProcedureChange, may support rollback on Oracle;
            // every other type must say it does not.
            if (!type.startsWith("Create") && !type.equals("DropProcedureChange")) {
                assertFalse(change.supportsRollback(oracle), type);
                continue;
            }
            SqlStatement[] rollback = change.generateRollbackStatements(oracle);
            assertEquals(1, rollback.length, type);
            // For example, CreateTriggerChange must roll back through DropTriggerStatement, and
            // DropProcedureChange through CreateProcedureStatement.
            String expected = type.equals("DropProcedureChange") ? "CreateProcedure" : type.replaceFirst("Create(.*)Change", "Drop$1");
            AbstractOracleStatement statement = (AbstractOracleStatement) rollback[0];
            assertEquals(expected + "Statement", statement.getClass().getSimpleName());
            // The inverse must carry over the object name, owner HR, the id and the source
            // unchanged.
            assertEquals(((AbstractOracleChange) change).getObjectName(), statement.getObjectName(), type);
            assertEquals("HR", statement.getOwnerName(), type);
            assertEquals(((AbstractOracleChange) change).getId(), statement.getId(), type);
            assertEquals(((AbstractOracleChange) change).getSource(), statement.getSource(), type);
        }
    }
}
