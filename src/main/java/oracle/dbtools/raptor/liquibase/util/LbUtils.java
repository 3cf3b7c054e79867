/*
 * Static helpers for SQLcl's Liquibase commands: connection checks, version banners, rewriting of
 * the %USER_NAME% schema placeholder in SQL, switching the session collation around a run, error
 * collection and summaries, console and log output, and a small parameter store kept as JSON in
 * the user's home directory. Most methods read the active command, its connection and the output
 * context from the shared SqlclConfig returned by getConfig, so a command must be set there before
 * they are called. setCollation is meant to run before work on the schema and clearCollation after
 * it, sharing the static collation field.
 */
package oracle.dbtools.raptor.liquibase.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Joiner;
import com.google.common.base.Throwables;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.JarURLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

import liquibase.database.Database;
import liquibase.util.LiquibaseUtil;
import liquibase.util.StringUtil;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfig;
import oracle.dbtools.raptor.liquibase.configuration.SqlclConfigWrapper;
import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.exception.BadConnectionException;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

public class LbUtils {

    /**
     * Loaded once at class initialisation; supplies the localized banner formats used by
     * getBanner.
     */
    private static final ResourceBundle coreBundle = ResourceBundle
            .getBundle("liquibase/i18n/liquibase-core"); //$NON-NLS-1$
    private static final String NL = System.lineSeparator();
    private static final String FILENAME = "liquibase-parms.prop";

    /**
     * Resolves to <user.home>/.sqlcl/liquibase-parms.prop; the file holds JSON despite its
     * extension.
     */
    private static final Path parametersFile = Paths.get(System.getProperty("user.home"), ".sqlcl", FILENAME);

    /**
     * Groups 1 and 2 capture an optional double quote on each side, so replacements written as $1
     * schema $2 keep the original quoting; for example "%USER_NAME%".EMP with schema HR becomes
     * "HR".EMP.
     */
    private static final String USERNAME = "(\"?)%USER_NAME%(\"?)";

    /**
     * Replaced wholesale by every successful loadParameters call, so its contents reflect the file
     * as last read or written.
     */
    private static HashMap<String, String> parameters = null;
    /**
     * Three states: "unknown" means not read yet, null means the session already used
     * USING_NLS_COMP and nothing must be restored, and any other value is the original collation
     * that clearCollation puts back.
     */
    private static String collation = "unknown";
    @Getter
    @Setter
    private static ScriptRunnerContext pctx;

    /**
     * Hide the constructor.
     */
    private LbUtils() {
    }

    /**
     * Validate that the supplied connection is actually an active connection.
     *
     * If it's not throws a BadConnectionException.
     *
     * @param conn connection to validate
     * @throws BadConnectionException -
     */
    public static void checkConnection(final Connection conn) throws BadConnectionException {
        // isValid waits at most two seconds; a null connection, a failed check and a SQLException
        // all end in the same BadConnectionException.
        try {
            if (null == conn || !conn.isValid(2)) {
                throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
            }
        } catch (final SQLException ignored) {
            // ignored as we always throw
            throw new BadConnectionException("Connection Failed validation make sure you are still connected.");
        }
    }

    public static void addError(final String file, final Exception error) {
        getConfig().addError(file, error);
    }

    public static SqlclConfig getConfig() {
        return SqlclConfigWrapper.SQLCL_CONFIG.getCurrentValue();
    }

    /**
     * Always emits the start line; the version line is added only when both version info and build
     * time are non-empty, with the build number appended after " #".
     */
    public static String getBanner() {
        String myVersion = LiquibaseUtil.getBuildVersionInfo();
        final String buildTimeString = LiquibaseUtil.getBuildTime();

        final StringBuilder banner = new StringBuilder();
        banner.append(String.format(
                coreBundle.getString("starting.liquibase.at.timestamp"), LocalDateTime.now()));
        if (StringUtil.isNotEmpty(myVersion) && StringUtil.isNotEmpty(buildTimeString)) {
            myVersion = myVersion + " #" + LiquibaseUtil.getBuildNumber();
            banner.append(String.format(
                    coreBundle.getString("liquibase.version.builddate"), myVersion, buildTimeString
            ));
        }
        return banner.toString();
    }

    public static String getSqlClVersion() {
        return Messages.getString("SQLclVersion.VERSION");
    }

    public static String getVersion() {
        final String myVersion = LiquibaseUtil.getBuildVersionInfo() + " #" + LiquibaseUtil.getBuildNumber();
        final String buildTimeString = LiquibaseUtil.getBuildTime();
        return "Liquibase version:   " + String.format(" %s built at %s", myVersion, buildTimeString)
                + "\nExtension Version:   " + Messages.getString("SQLclVersion.VERSION") + "/24.1.37-" + getBuildTime(LbCommand.class) + "\n";
    }

    /**
     * Reports the time of the jar manifest entry for the given class as HHmmss in the system zone,
     * such as 142530.
     */
    public static String getBuildTime(Class<?> cl) {
        try {
            final String resourceName = cl.getName().replace('.', '/') + ".class";
            // The cast succeeds only when the class was loaded from a jar; a plain directory, a
            // null resource or a missing manifest entry throws and falls into the catch below.
            final JarURLConnection jarConnection = (JarURLConnection) Objects.requireNonNull(cl.getClassLoader().getResource(resourceName)).openConnection();
            final ZoneId zoneId = ZoneId.systemDefault();
            final ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(jarConnection.getJarFile().
                    getEntry("META-INF/MANIFEST.MF").getTime()), zoneId);
            final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("HHmmss");
            return formatter.format(date);
        } catch (final Exception e) {
            // Any failure yields this fixed string instead of a time, so callers always get text.
            return "0101";
        }
    }

    /**
     * Needs an active command with a connection. When collation is "unknown" it is read from
     * user_users; if it is already USING_NLS_COMP it becomes null and no alter runs, otherwise the
     * session is switched and the old value stays stored for clearCollation.
     */
    public static void setCollation() {
        final DBUtil util = DBUtil.getInstance(LbUtils.getCommand().getConn().getUnderlyingConnection());
        // When collation is already null the query is skipped, and since null never equals
        // USING_NLS_COMP the alter below still runs.
        if (null != collation) {
            collation = util.executeReturnOneCol("select default_collation from user_users");
        }

        if ("USING_NLS_COMP".equals(collation)) {
            collation = null;
            return;
        }
        util.execute("alter session set default_collation=USING_NLS_COMP");
    }

    public static ActiveCommand getCommand() {
        return LbUtils.getConfig().getCommand();
    }

    public static void setCommand(final ActiveCommand command) {
        LbUtils.getConfig().setCommand(command);
    }

    /**
     * Restores the stored collation only when one was recorded; the reset to "unknown" makes the
     * next setCollation query again.
     */
    public static void clearCollation() {
        if (null != collation) {
            final DBUtil util = DBUtil.getInstance(LbUtils.getCommand().getConn().getUnderlyingConnection());
            util.execute("alter session set default_collation = " + collation);
        }
        collation = "unknown"; // the next run reads the collation of its own schema
    }

    /**
     * Follows getCause until it is null or points to itself; a root that is not an Exception, such
     * as an Error, is wrapped in a RuntimeException, and null input yields a new RuntimeException
     * carrying a message.
     */
    public static Exception getRoot(final Throwable throwable) {
        if (throwable != null) {
            Throwable rootCause = throwable;

            while (rootCause.getCause() != null && rootCause.getCause() != rootCause) {
                rootCause = rootCause.getCause();
            }
            return rootCause instanceof Exception ? (Exception) rootCause : new RuntimeException(rootCause);
        }
        return new RuntimeException("No Exception provided unable to determine Root error.");
    }

    /**
     * Joins entries in the map's iteration order, for example {A=1, B=2} gives A=1,B=2.
     */
    public static String mapToString(final Map<?, ?> map) {
        return Joiner.on(",").withKeyValueSeparator("=").join(map);
    }

    /**
     * A non-empty Liquibase schema option always wins, with double quotes stripped. With the
     * output-default-schema flag the default schema option comes next, returned as given; in every
     * other case the connection user name is used with its quotes removed.
     */
    public static String getLiquibaseSchema(final Database database) {
        final boolean output = getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
        final String def_schema = (String) getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        String usr;

        final String lb_schema = (String) getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME);

        if (output) {
            if (null != lb_schema && !lb_schema.isEmpty()) {
                return lb_schema.replace("\"", "");
            } else if (null != def_schema && !def_schema.isEmpty()) {
                return def_schema;
            } else {
                usr = database.getConnection().getConnectionUserName();
                if (usr.contains("\"")) {
                    usr = usr.replace("\"", "");
                }
                return usr;
            }
        } else {
            if (null != lb_schema && !lb_schema.isEmpty()) {
                return lb_schema.replace("\"", "");
            } else {
                usr = database.getConnection().getConnectionUserName();
                if (usr.contains("\"")) {
                    usr = usr.replace("\"", "");
                }
                return usr;
            }
        }
    }

    /**
     * Replaces the %USER_NAME% with the appropriate schema. This schema should be the one that liquibase is using to
     * track the target schemas liquibase updates
     *
     * @param sql sql to process
     * @return String with the %USER_NAME% replaced based on the user selection
     */
    public static String replaceLiquibaseSchema(final String  sql) {
        // quoteReplacement stops a $ or backslash in the schema name being read as a group
        // reference.
        String ret = sql;
        ret = ret.replaceAll(USERNAME, "$1" +
                Matcher.quoteReplacement(LbUtils.getLiquibaseSchema(LbUtils.getCommand().getDb())) + "$2");
        return ret;
    }

    /**
     * Replaces the %USER_NAME% with the default schema or the object owner when the default schema is to be
     * written out, otherwise removes the %USER_NAME% prefix.
     *
     * @param sql        to process
     * @param ObjectOwner the owner of the object (NULL allowed to just default to the current user.
     * @return String containing the modified sql
     */
    public static String replaceUserSchema(String sql, final String ObjectOwner) {

        String ret = sql;

        // Without the flag the optional quotes, the token and one trailing dot are removed, so
        // "%USER_NAME%".EMP becomes EMP.
        if (!LbUtils.getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {
            // removes the user_name in case the object exists in the same schema
            ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
        } else if (LbUtils.getCommand().isFlagSet(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA)) {

            // The default schema option, when set, overrides the owner passed in; if both are null
            // the placeholder is stripped as in the no-flag case.
            String schema = ObjectOwner;
            if (null != LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
                schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
            }
            if (schema != null) {
                ret = ret.replaceAll(USERNAME, "$1" + Matcher.quoteReplacement(schema) + "$2");
            } else {
                ret = ret.replaceAll("(\"?%USER_NAME%\"?\\.?)", "");
            }
        }

        return ret;
    }

    /**
     * Very similar to replaceUserSchema but this method should be used when doing grants.
     *
     * @param sql the sql to replace
     * @param ObjectOwner      the schema that the current object is in NULL if unknown
     * @return String containing the modified sql
     */

    public static String replaceUserSchemaGrants(final String sql, final String ObjectOwner) {

        // Unlike replaceUserSchema, the placeholder is always substituted, never removed, whatever
        // the output-default-schema flag says.
        String ret = sql;

        String schema = ObjectOwner;

        if (null != LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)) {
            schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        }

        // Falls back to the connection user, so the replacement below always has a schema.
        if (schema == null) {
            // the grantee defaults to the current user
            schema = LbUtils.getCommand().getConn().getConnectionUserName();
        }
        ret = ret.replaceAll(USERNAME, "$1" + Matcher.quoteReplacement(schema) + "$2");

        return ret;
    }

    /**
     * Without the output-default-schema flag the current user is returned; with it, a non-empty
     * default schema wins, then the original owner.
     */
    public static String getUserSchema(final String originalOwner, String currentUser) {
        final String defaultUser = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        final boolean ouds = (Boolean) LbUtils.getCommand().getParsedCommand().getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);

        if (!ouds) {
            return currentUser;
        }

        if (null != defaultUser && !defaultUser.isEmpty()) {
            return defaultUser;
        }

        return originalOwner;
    }

    /**
     * Goes to the logger always and to the console as well only when the debug flag of the active
     * command is set.
     */
    public static void log(final Class<?> clazz, final String msg) {
        Logger.info(clazz, msg);
        reportIfDebug(msg);
    }

    private static void reportIfDebug(String msg) {
        if (isDebug()) {
            getContext().write("DEBUG: "+msg);
        }
    }

    public static boolean isDebug() {
        return LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG);
    }

    /**
     * Returns a fresh ScriptRunnerContext only when no config exists, so callers writing to it
     * still get an object.
     */
    public static ScriptRunnerContext getContext() {
        if (LbUtils.getConfig() != null) {
            return LbUtils.getConfig().getContext();
        }
        return new ScriptRunnerContext();
    }


    public static void setContext(final ScriptRunnerContext context) {
        LbUtils.getConfig().setContext(context);
    }

    public static void resetErrors() {
        getConfig().resetErrorList();
    }

    /**
     * Returns null when no errors were recorded or when writing fails; the failure is reported to
     * the console and logged.
     */
    public static String writeErrorLog() {
        try {
            if (getConfig().getAllErrors().isEmpty()) {
                return null;
            }
            return LbFileUtils.writeErrorLog(getErrors());

        } catch (final IOException e) {
            report(Messages.getString("LB_LOGFILE_ERROR"));
            log(LbUtils.class, e);
            return null;
        }
    }

    /**
     * Files are listed in the reverse of the error map's key order and numbered from 1, each
     * followed by the stack trace of its root cause.
     */
    private static String getErrors() {
        if (getConfig().getAllErrors().isEmpty()) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        final DateTimeFormatter formatter =
                DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
        int fileNumber = 1;

        sb.append(NL).append("######## ERROR SUMMARY ##################").append(NL);
        sb.append("Run date:    ").append(LocalDateTime.now().format(formatter)).append(NL);
        sb.append("Error cnt:").append(getErrCount()).append(NL).append(NL);
        final List<String> files = new LinkedList<>(getConfig().getAllErrors().keySet());

        Collections.reverse(files);
        sb.append("----------------------------").append(NL);
        for (final String file: files) {
            sb.append("File #").append(fileNumber).append(":  ").append(file).append(NL);
            fileNumber++;
            final Exception err = getConfig().getAllErrors().get(file);
            sb.append("Error :").append(NL).append(Throwables.getStackTraceAsString(getRoot(err))).append(NL);
        }
        sb.append("----------------------------").append(NL);

        return sb.toString();
    }

    /**
     * The message goes to pctx when it is set and also to the config context when that has an
     * output stream, so it can appear twice; without such a stream it falls back to stderr with a
     * warning.
     */
    public static void report(final String msg) {
        if (LbUtils.pctx != null) {
            pctx.consumerRuning(true);
            pctx.writeln(msg);
            try {
                pctx.getOutputStream().flush();
            } catch (final IOException ignored) {
                log(LbUtils.class, "Unable to flush output stream");
            }
        }
        if (LbUtils.getContext() != null && LbUtils.getContext().getOutputStream() != null) {
            LbUtils.getContext().consumerRuning(true);
            LbUtils.getContext().writeln(msg);
            try {
                LbUtils.getContext().getOutputStream().flush();
            } catch (final IOException ignored) {
                log(LbUtils.class, "Unable to flush output stream");
            }
        }
        else {
            Logger.severe(LbUtils.class, "Report called and context is not set!!");
            System.err.println("WARNING: writting to STDOUT as no context is set.");
            System.err.println(msg);
        }
    }

    /**
     * Logs and, in debug mode, echoes the root cause's stack trace rather than the outermost
     * exception's.
     */
    public static void log(final Class<?> clazz, final Exception e) {
        Logger.severe(clazz, Throwables.getStackTraceAsString(LbUtils.getRoot(e)));
        reportIfDebug(Throwables.getStackTraceAsString(LbUtils.getRoot(e)));
    }

    @SuppressWarnings("unused")
    public static void setParameter(final String name, final String value) {
        // If the file cannot be read, the stored map is replaced by an empty one, so the file then
        // holds only this entry.
        if (!loadParameters()) {
            parameters = new HashMap<>();
        }
        // Keys are upper-cased here and in getParameter, so lookups ignore case; the whole map is
        // rewritten to disk after every set.
        parameters.put(name.toUpperCase(), value);
        saveParameters();
    }

    /**
     * Re-reads the file on each call; a missing or unreadable file gives null instead of a stale
     * in-memory value.
     */
    public static String getParameter(final String name) {
        if (loadParameters()) {
            return parameters.get(name.toUpperCase());
        }
        return null;
    }

    /**
     * Any IOException, including a missing file or bad JSON from Jackson, returns false and leaves
     * the previous map in place.
     */
    private static boolean loadParameters() {
        final ObjectMapper mapper = new ObjectMapper();
        try (final FileInputStream fileInput = new FileInputStream(parametersFile.toFile())) {
            final TypeReference<HashMap<String, String>> mapType = new TypeReference<HashMap<String, String>>() {
            };
            parameters = mapper.readValue(fileInput, mapType);
            return true;
        } catch (final IOException io) {
            return false;
        }
    }

    private static void saveParameters() {
        final ObjectMapper mapper = new ObjectMapper();
        // Opened with append false, so the file is truncated and holds exactly the current map.
        try (final FileOutputStream fileOutput = new FileOutputStream(parametersFile.toFile(), false)) {
            mapper.writeValue(fileOutput, parameters);
        } catch (final IOException io) {
            LbUtils.getContext().writeln("Unable to save liquibase set parameters to disk.\n" + io.getMessage());
        }
    }

    /**
     * Overwrites every stored parameter with these five defaults and saves them at once.
     */
    public static void resetParameters() {
        parameters = new HashMap<>();
        parameters.put("ENGINE", "JDBC");
        parameters.put("SCAN", "OFF");
        parameters.put("SQLBLANKLINES", "ON");
        parameters.put("SKIP_ROLLBACK", "OFF");
        parameters.put("SAVE_CAPTURE", "OFF");
        saveParameters();
    }

    /**
     * Negative counts are clamped to zero, so pad(-3) returns an empty string.
     */
    public static String pad(final int howMany) {
        return " ".repeat(Math.max(0, howMany));
    }

    /**
     * Values start in column 31 for keys up to 30 characters: SCAN (4 characters) gets 26 spaces;
     * longer keys get no padding.
     */
    public static void showParameters() {
        if (loadParameters()) {
            LbUtils.getContext().writeln("Liquibase stored parameters");
            for (final String key : parameters.keySet()) {
                LbUtils.getContext().writeln(key + pad(30 - key.length()) + parameters.get(key));
            }
        }
    }

    /**
     * Delegates to the config's counter, which getErrors prints in the summary header.
     */
    public static int getErrCount() {
        return getConfig().getErrorCount();
    }


}
