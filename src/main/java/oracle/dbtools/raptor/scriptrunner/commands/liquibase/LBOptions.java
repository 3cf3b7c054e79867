/*
 * Builds the option tree of the liquibase command. Commands lists the subcommands with their
 * descriptions and short aliases, and Options lists the option ids; the helpers text, required and
 * flag turn an id into an Option whose name comes from the id. Shared option lists are joined by
 * options and lb into one list per subcommand, commands maps each Commands constant to a Type
 * through one switch, and commandType wraps them all. Static fields initialize in the order they
 * are written, and commandType calls commands, which reads the lists above it, so it must stay
 * declared after them or those lists would still be null when it runs.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;

/**
 * The lb / liquibase command line: its commands, their options and the file names it writes.
 */
public class LBOptions {

    /**
     * Also the default value of output-file for generate-controlfile.
     */
    public static final String DEFAULT_CONTROLLER_NAME = "controller.xml";
    public static final String APEX_CONTROLLER_NAME = "install.xml";
    public static final String DEFAULT_SCREEN_OUTPUT_NAME = "SCREEN_OUTPUT";

    /** The ON/OFF parameters of lb set. */
    public static final String[] parameters = { "SCAN", "SQLBLANKLINES", "SKIP_ROLLBACK", "SAVE_CAPTURE" };

    /**
     * Each constant's name gives the command word through getName; the optional trailing strings
     * are its short aliases.
     */
    public enum Commands implements Id {
        CALCULATE_CHECKSUM("Calculates and prints a checksum for the changeset"),
        CHANGELOG_SYNC("Marks all changes as executed in the database"),
        CHANGELOG_SYNC_SQL("Writes SQL to mark all changes as executed in the database"),
        CHANGELOG_SYNC_TO_TAG("Marks all undeployed changesets up to the tag as executed"),
        CHANGELOG_SYNC_TO_TAG_SQL("Writes SQL to mark all undeployed changesets up to the tag as executed"),
        CLEAR_CHECKSUMS("Clears all checksums in the changelog table"),
        DATA("Writes the data of the database as a changelog"),
        DB_DOC("Generates JavaDoc-like documentation of the database and changelog"),
        DIFF("Compares the database with a reference database"),
        DIFF_CHANGELOG("Writes the differences to a reference database as a changelog"),
        DROP_ALL("Drops all database objects of the schema"),
        FUTURE_ROLLBACK_COUNT_SQL("Writes the rollback SQL of the next count undeployed changesets"),
        FUTURE_ROLLBACK_FROM_TAG_SQL("Writes the rollback SQL of the undeployed changesets up to the tag"),
        FUTURE_ROLLBACK_SQL("Writes the rollback SQL of all undeployed changesets"),
        GENERATE_APEX_OBJECT("Generates a changelog of APEX applications", "geao"),
        GENERATE_CHANGELOG("Writes the objects of the database as a changelog"),
        GENERATE_CONTROLFILE("Generates a controller changelog"),
        GENERATE_DB_OBJECT("Generates a changelog of one database object", "geo"),
        GENERATE_ORDS_MODULE("Generates a changelog of an ORDS module", "geom"),
        GENERATE_ORDS_SCHEMA("Generates a changelog of the ORDS schema", "geos"),
        GENERATE_SCHEMA("Generates changelogs of all objects of the schema and a controller", "ges"),
        HISTORY("Lists the deployed changesets"),
        LIST_LOCKS("Lists the locks on the changelog"),
        MARK_NEXT_CHANGESET_RAN("Marks the next changeset as executed"),
        MARK_NEXT_CHANGESET_RAN_SQL("Writes SQL to mark the next changeset as executed"),
        RELEASE_LOCKS("Releases all locks on the changelog"),
        ROLLBACK("Rolls back the changesets deployed after the tag"),
        ROLLBACK_COUNT("Rolls back the last count changesets"),
        ROLLBACK_COUNT_SQL("Writes the SQL to roll back the last count changesets"),
        ROLLBACK_SQL("Writes the SQL to roll back the changesets deployed after the tag"),
        ROLLBACK_TO_DATE("Rolls back the changesets deployed after the date"),
        ROLLBACK_TO_DATE_SQL("Writes the SQL to roll back the changesets deployed after the date"),
        SET("Sets an lb parameter: SCAN, SQLBLANKLINES, SKIP_ROLLBACK, SAVE_CAPTURE (ON|OFF), ENGINE (JDBC|SQLCL), RESET ON"),
        SHOW("Shows the lb parameters"),
        SNAPSHOT("Writes the state of the database"),
        SNAPSHOT_REFERENCE("Writes the state of the reference database"),
        STATUS("Lists the changesets not yet deployed"),
        TAG("Tags the current state of the database"),
        TAG_EXISTS("Checks whether the tag exists"),
        UNEXPECTED_CHANGESETS("Lists the deployed changesets that are not in the changelog"),
        UPDATE("Deploys the changelog"),
        UPDATE_COUNT("Deploys the next count changesets"),
        UPDATE_COUNT_SQL("Writes the SQL to deploy the next count changesets"),
        UPDATE_SQL("Writes the SQL to deploy the changelog"),
        UPDATE_TESTING_ROLLBACK("Deploys the changelog, rolls it back and deploys it again"),
        UPDATE_TO_TAG("Deploys the changesets up to the tag"),
        UPDATE_TO_TAG_SQL("Writes the SQL to deploy the changesets up to the tag"),
        VALIDATE("Checks the changelog for errors"),
        VERSION("Shows the Liquibase and extension versions");

        private final String description;
        private final String[] aliases;

        /**
         * A constant given no alias gets an empty array from the varargs, never null.
         */
        Commands(String description, String... aliases) {
            this.description = description;
            this.aliases = aliases;
        }

        /**
         * Lowercases the constant name and turns underscores into hyphens, e.g.
         * CHANGELOG_SYNC_TO_TAG becomes changelog-sync-to-tag.
         */
        public String getName() {
            return name().toLowerCase().replace('_', '-');
        }

        /**
         * Returning getName makes name(Id) on a Commands constant give the same hyphenated word.
         */
        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * Bare ids; each option's command-line name is derived from the constant by name(Id), e.g.
     * DEFAULTS_FILE gives defaults-file.
     */
    public enum Options implements Id {
        CHANGELOG_FILE, CHANGE_TYPE, CHANGESET_AUTHOR, CHANGESET_ID, CHANGESET_IDENTIFIER, CHANGESET_PATH, CONTEXTS, COUNT,
        DATABASE_CHANGELOG_TABLE_NAME, DATE, DDL, DEBUG, DEFAULTS_FILE, DEFAULT_SCHEMA_NAME, DIFF_TYPES,
        EXCLUDE_ENABLE_SCHEMA, EXCLUDE_OBJECTS, EXCLUDE_PRIVS, FAIL_ON_ERROR, FILENAME, FILTER, GRANTS, INCLUDE_OBJECTS,
        IS_SCLCL, LABELS, LIQUIBASE_SCHEMA_NAME, LIQUIBASE_TABLESPACE_NAME, LOG, MODULE_NAME, OBJECT_NAME, OBJECT_TYPE,
        OUTPUT_DEFAULT_SCHEMA, OUTPUT_DIRECTORY, OUTPUT_FILE, OVERWRITE_FILES, PARAMETER, PERFORM_DETAIL_PARSE,
        REFERENCE_PASSWORD, REFERENCE_URL, REFERENCE_USERNAME, REPLACE, RUNALWAYS, RUNONCHANGE, SEARCH_PATH, SQL,
        SQLCLVERSION, SYNONYMS, TAG, VALUE
    }

    /**
     * Works from toString, so the result for ids from other enums, such as the ApexOptions
     * symbols, follows their own toString.
     */
    private static String name(Id id) {
        return id.toString().toLowerCase().replace('_', '-');
    }

    /**
     * Optional String option; null sits where the changelog-table and change-type options pass
     * DATABASECHANGELOG and XML.
     */
    private static Option<String> text(Id id, String description, String... aliases) {
        return new Option<>(id, name(id), String.class, null, false, description, aliases);
    }

    /**
     * Same as text except for the true argument, which is the only difference between the two.
     */
    private static Option<String> required(Id id, String description, String... aliases) {
        return new Option<>(id, name(id), String.class, null, true, description, aliases);
    }

    /**
     * Differs from text only in the Boolean type and in passing Boolean.FALSE where text passes
     * null.
     */
    private static Option<Boolean> flag(Id id, String description, String... aliases) {
        return new Option<>(id, name(id), Boolean.class, Boolean.FALSE, false, description, aliases);
    }

    /**
     * Given to every subcommand, including set, show and version, which get nothing else apart
     * from set's two extra entries.
     */
    private static final List<Option<?>> COMMON = List.of(
            flag(Options.DEBUG, "Shows debug information", "de"),
            flag(Options.LOG, "Writes a log file", "lo"));

    /**
     * Joined by lb after COMMON; search-path is typed as ArrayList and the changelog table name
     * carries DATABASECHANGELOG.
     */
    private static final List<Option<?>> LB_COMMON = List.of(
            text(Options.DEFAULTS_FILE, "Properties file of default values", "def"),
            new Option<>(Options.SEARCH_PATH, name(Options.SEARCH_PATH), ArrayList.class, null, false, "Comma separated list of directories to search for changelogs", "sep"),
            text(Options.DEFAULT_SCHEMA_NAME, "Default schema of the database objects", "desn"),
            text(Options.LIQUIBASE_SCHEMA_NAME, "Schema of the Liquibase tables", "lbsn"),
            text(Options.LIQUIBASE_TABLESPACE_NAME, "Tablespace of the Liquibase tables", "lbtn"),
            new Option<>(Options.DATABASE_CHANGELOG_TABLE_NAME, name(Options.DATABASE_CHANGELOG_TABLE_NAME), String.class, "DATABASECHANGELOG", false, "Name of the changelog table", "dactn"),
            flag(Options.OUTPUT_DEFAULT_SCHEMA, "Writes the default schema in the output", "ouds"));

    /**
     * One Option instance placed in many command lists; commands that want another description,
     * such as data and history, build their own.
     */
    private static final Option<String> CHANGELOG = text(Options.CHANGELOG_FILE, "The changelog file", "chf");
    private static final List<Option<?>> FILTERS = List.of(
            text(Options.CONTEXTS, "Changeset contexts to match", "co"),
            text(Options.LABELS, "Changeset labels to match", "la"));
    private static final Option<String> OUTFILE = text(Options.OUTPUT_FILE, "File to write the output to", "of");
    /**
     * Has no alias; update-testing-rollback builds its own tag option with another description.
     */
    private static final Option<String> TAG = text(Options.TAG, "The tag");
    /**
     * Typed Integer, unlike the String options around it.
     */
    private static final Option<Integer> COUNT = new Option<>(Options.COUNT, name(Options.COUNT), Integer.class, null, false, "Number of changesets");
    private static final Option<String> DATE = text(Options.DATE, "Date and time, as yyyy-MM-dd['T'HH:mm:ss]");

    private static final List<Option<?>> REFERENCE_LOGIN = List.of(
            text(Options.REFERENCE_USERNAME, "User of the reference database", "rus"),
            text(Options.REFERENCE_PASSWORD, "Password of the reference database", "rpw"));
    /**
     * The URL comes first, then the login options; diff and snapshot-reference use this, where the
     * URL is optional.
     */
    private static final List<Option<?>> REFERENCE = options(List.of(
            text(Options.REFERENCE_URL, "JDBC URL of the reference database", "rurl")), REFERENCE_LOGIN);

    /**
     * Shares its name with Commands.DIFF: in a case label DIFF means the enum constant, while as
     * an argument to lb it means this list.
     */
    private static final List<Option<?>> DIFF = List.of(
            text(Options.DIFF_TYPES, "Comma separated list of object types to compare", "dt"),
            text(Options.INCLUDE_OBJECTS, "Objects to include", "io"),
            text(Options.EXCLUDE_OBJECTS, "Objects to exclude", "eo"));

    private static final List<Option<?>> APEX_OVERRIDE = List.of(
            text(ApexOptions.Symbol.OVERRIDE_APP_ALIAS, "Alias of the installed APEX application"),
            text(ApexOptions.Symbol.OVERRIDE_APP_ID, "Id of the installed APEX application"),
            text(ApexOptions.Symbol.OVERRIDE_APP_SCHEMA, "Schema of the installed APEX application"),
            text(ApexOptions.Symbol.OVERRIDE_APP_WORKSPACE, "Workspace of the installed APEX application"));

    /**
     * The generate commands build on COMMON rather than lb, so this list repeats
     * default-schema-name and output-default-schema from LB_COMMON and brings its own contexts and
     * labels descriptions.
     */
    private static final List<Option<?>> GEN = List.of(
            new Option<>(Options.CHANGE_TYPE, name(Options.CHANGE_TYPE), String.class, "XML", false, "Changelog format: XML, SQL, YAML or JSON", "ct"),
            text(Options.CONTEXTS, "Context of the generated changesets", "co"),
            text(Options.LABELS, "Labels of the generated changesets", "la"),
            flag(Options.FAIL_ON_ERROR, "Generated changesets fail on error", "foe"),
            flag(Options.REPLACE, "Generated changesets replace the object", "re"),
            flag(Options.RUNONCHANGE, "Generated changesets run on change", "rc"),
            flag(Options.RUNALWAYS, "Generated changesets always run", "ra"),
            flag(Options.SQL, "Also writes the DDL as SQL files", "sq"),
            flag(Options.OVERWRITE_FILES, "Overwrites existing files", "ovf"),
            flag(Options.OUTPUT_DEFAULT_SCHEMA, "Writes the default schema in the output", "ouds"),
            text(Options.DEFAULT_SCHEMA_NAME, "Default schema of the database objects", "desn"));

    /**
     * Passes two empty lists between the options and the aliases; set fills the first with its
     * parameter and value, and commandType puts the subcommand Types in the second.
     */
    private static Type command(Commands command, List<Option<?>> options) {
        return new Type(command, command.getName(), command.description, options, List.of(), List.of(), command.aliases);
    }

    /**
     * Flattens one level: each extra argument that is a List contributes its elements, anything
     * else is added as is, and every element is then cast to Option, so a non-Option element fails
     * with ClassCastException during collect. Duplicates are kept; e.g. options(COMMON, GEN, x)
     * gives debug, log, the eleven GEN entries, then x.
     */
    private static List<Option<?>> options(List<Option<?>> base, Object... more) {
        return Stream.concat(base.stream(), Arrays.stream(more).flatMap(o -> o instanceof List ? ((List<?>) o).stream() : Stream.of(o)))
                .map(o -> (Option<?>) o).collect(Collectors.toList());
    }

    /**
     * Order is debug, log, the seven LB_COMMON entries, then the extras, so lb() with no argument
     * yields nine options.
     */
    private static List<Option<?>> lb(Object... more) {
        return options(options(COMMON, LB_COMMON), more);
    }

    /**
     * Adds one Type per constant in declaration order; the default branch catches only SHOW and
     * VERSION, so a new constant without its own case silently gets just COMMON.
     */
    private static List<Type> commands() {
        List<Type> types = new ArrayList<>();
        for (Commands c : Commands.values()) {
            switch (c) {
                case CALCULATE_CHECKSUM:
                    // All four changeset selectors are optional text options, so none is enforced
                    // at parse time.
                    types.add(command(c, lb(CHANGELOG, text(Options.CHANGESET_IDENTIFIER, "Changeset as path::id::author"),
                            text(Options.CHANGESET_ID, "Changeset id"), text(Options.CHANGESET_AUTHOR, "Changeset author"),
                            text(Options.CHANGESET_PATH, "Changeset file path"))));
                    break;
                case CHANGELOG_SYNC: case MARK_NEXT_CHANGESET_RAN: case STATUS: case VALIDATE: case UPDATE:
                    // Only update among these also takes the APEX override options.
                    types.add(command(c, c == Commands.UPDATE ? lb(CHANGELOG, FILTERS, APEX_OVERRIDE) : lb(CHANGELOG, FILTERS)));
                    break;
                case CHANGELOG_SYNC_SQL: case MARK_NEXT_CHANGESET_RAN_SQL: case FUTURE_ROLLBACK_SQL: case UNEXPECTED_CHANGESETS:
                case UPDATE_SQL:
                    // The SQL-writing forms add output-file to the changelog and filter options.
                    types.add(command(c, lb(CHANGELOG, FILTERS, OUTFILE, APEX_OVERRIDE)));
                    break;
                case CHANGELOG_SYNC_TO_TAG: case ROLLBACK: case UPDATE_TO_TAG:
                    // These take a tag along with the changelog, filters and APEX overrides.
                    types.add(command(c, lb(CHANGELOG, TAG, FILTERS, APEX_OVERRIDE)));
                    break;
                // The SQL-writing tag forms add output-file on top of the tag set.
                case CHANGELOG_SYNC_TO_TAG_SQL: case FUTURE_ROLLBACK_FROM_TAG_SQL: case ROLLBACK_SQL: case UPDATE_TO_TAG_SQL:
                    types.add(command(c, lb(CHANGELOG, TAG, FILTERS, OUTFILE, APEX_OVERRIDE)));
                    break;
                case ROLLBACK_COUNT: case UPDATE_COUNT:
                    // COUNT here is the Integer option, so the count is parsed as a number.
                    types.add(command(c, lb(CHANGELOG, COUNT, FILTERS, APEX_OVERRIDE)));
                    break;
                case FUTURE_ROLLBACK_COUNT_SQL: case ROLLBACK_COUNT_SQL: case UPDATE_COUNT_SQL:
                    types.add(command(c, lb(CHANGELOG, COUNT, FILTERS, OUTFILE, APEX_OVERRIDE)));
                    break;
                // DATE is a String option, so its format is not checked here.
                case ROLLBACK_TO_DATE:
                    types.add(command(c, lb(CHANGELOG, DATE, FILTERS, APEX_OVERRIDE)));
                    break;
                case ROLLBACK_TO_DATE_SQL:
                    types.add(command(c, lb(CHANGELOG, DATE, FILTERS, OUTFILE, APEX_OVERRIDE)));
                    break;
                case UPDATE_TESTING_ROLLBACK:
                    // Builds its own tag option instead of TAG, only to give it another
                    // description.
                    types.add(command(c, lb(CHANGELOG, text(Options.TAG, "Deploys up to this tag"), FILTERS, OUTFILE, APEX_OVERRIDE)));
                    break;
                case CLEAR_CHECKSUMS: case DROP_ALL: case LIST_LOCKS: case RELEASE_LOCKS:
                    // These get exactly the nine options of lb().
                    types.add(command(c, lb()));
                    break;
                case TAG: case TAG_EXISTS:
                    // In the argument TAG is the Option field; in the case label it is
                    // Commands.TAG.
                    types.add(command(c, lb(TAG)));
                    break;
                case DATA: case GENERATE_CHANGELOG:
                    // A separate changelog option describing the file to write; these take no
                    // context or label filters.
                    types.add(command(c, lb(text(Options.CHANGELOG_FILE, "The changelog file to write", "chf"), OUTFILE, DIFF)));
                    break;
                case DB_DOC:
                    types.add(command(c, lb(CHANGELOG, text(Options.OUTPUT_DIRECTORY, "Directory to write the documentation to", "od"))));
                    break;
                case DIFF:
                    // The argument DIFF is the list of diff options, while the case label above is
                    // the enum constant.
                    types.add(command(c, lb(REFERENCE, OUTFILE, DIFF)));
                    break;
                case DIFF_CHANGELOG:
                    // Unlike diff, reference-url is required here, so the parts of REFERENCE are
                    // rebuilt with a required URL followed by REFERENCE_LOGIN.
                    types.add(command(c, lb(required(Options.REFERENCE_URL, "JDBC URL of the reference database", "rurl"), REFERENCE_LOGIN, text(Options.CHANGELOG_FILE, "The changelog file", "chf"), OUTFILE, DIFF)));
                    break;
                case HISTORY:
                    types.add(command(c, lb(text(Options.CHANGELOG_FILE, "The changelog file", "chf"))));
                    break;
                case SNAPSHOT:
                    types.add(command(c, lb(OUTFILE)));
                    break;
                case SNAPSHOT_REFERENCE:
                    types.add(command(c, lb(REFERENCE)));
                    break;
                case GENERATE_APEX_OBJECT:
                    // Built on COMMON and not lb, so none of the LB_COMMON options apply; it mixes
                    // ApexOptions symbols with the filters and a few generation flags.
                    types.add(command(c, options(COMMON, text(ApexOptions.Symbol.APPLICATIONID, "Id of the APEX application", "api"),
                            text(ApexOptions.Symbol.WORKSPACEID, "Id of the APEX workspace", "wi"),
                            text(ApexOptions.Symbol.DIR, "Directory to write to", "di"),
                            flag(ApexOptions.Symbol.SPLIT, "Splits the export into files", "sp"),
                            text(ApexOptions.Symbol.EXPTYPE, "Comma separated export types", "et"),
                            APEX_OVERRIDE, FILTERS, flag(Options.FAIL_ON_ERROR, "Changesets fail on error", "foe"),
                            flag(Options.RUNALWAYS, "Changesets always run", "ra"), flag(Options.OVERWRITE_FILES, "Overwrites existing files", "ovf"))));
                    break;
                case GENERATE_CONTROLFILE:
                    // output-file here has controller.xml as its value where other commands pass
                    // null.
                    types.add(command(c, options(COMMON, new Option<>(Options.OUTPUT_FILE, name(Options.OUTPUT_FILE), String.class, DEFAULT_CONTROLLER_NAME, false, "The controller file", "of"),
                            flag(Options.OVERWRITE_FILES, "Overwrites existing files", "ovf"))));
                    break;
                case GENERATE_DB_OBJECT:
                    // Object type and name are the only required options of this command.
                    types.add(command(c, options(COMMON, GEN, required(Options.OBJECT_TYPE, "Type of the object, e.g. TABLE, VIEW, PACKAGE_SPEC", "obt"),
                            required(Options.OBJECT_NAME, "Name of the object", "obn"))));
                    break;
                case GENERATE_ORDS_MODULE:
                    types.add(command(c, options(COMMON, GEN, required(Options.MODULE_NAME, "Name of the ORDS module", "mon"),
                            flag(Options.EXCLUDE_ENABLE_SCHEMA, "Leaves out the schema enabling", "exes"), flag(Options.EXCLUDE_PRIVS, "Leaves out the privileges", "exp"))));
                    break;
                case GENERATE_ORDS_SCHEMA:
                    types.add(command(c, options(COMMON, GEN,
                            flag(Options.EXCLUDE_ENABLE_SCHEMA, "Leaves out the schema enabling", "exes"), flag(Options.EXCLUDE_PRIVS, "Leaves out the privileges", "exp"))));
                    break;
                case GENERATE_SCHEMA:
                    // Reuses the SPLIT symbol with a folder-per-type description and adds its own
                    // changelog table name option, since GEN lacks one.
                    types.add(command(c, options(COMMON, GEN, flag(Options.SYNONYMS, "Includes public synonyms", "syn"),
                            flag(Options.GRANTS, "Includes object grants", "gr"), flag(ApexOptions.Symbol.SPLIT, "Writes each object type to its own folder", "sp"),
                            flag(Options.PERFORM_DETAIL_PARSE, "Parses the objects for their dependencies", "pdp"),
                            text(Options.FILTER, "Right-hand side of a comparison with the object name, e.g. IN ('DEPT','EMP')", "fi"),
                            new Option<>(Options.DATABASE_CHANGELOG_TABLE_NAME, name(Options.DATABASE_CHANGELOG_TABLE_NAME), String.class, "DATABASECHANGELOG", false, "Name of the changelog table", "dactn"))));
                    break;
                case SET:
                    // Calls the Type constructor directly, passing parameter and value in the
                    // first extra list and no aliases.
                    types.add(new Type(c, c.getName(), c.description, COMMON,
                            List.of(text(Options.PARAMETER, "The parameter"), text(Options.VALUE, "Its value")), List.of()));
                    break;
                default: // SHOW, VERSION
                    types.add(command(c, COMMON));
            }
        }
        return types;
    }

    /**
     * Top-level liquibase command with alias lb; it has no id or options of its own and nests
     * every subcommand Type built by commands.
     */
    public static final Type commandType = new Type(null, "liquibase", "Runs Liquibase commands", List.of(), List.of(), commands(), "lb");
}
