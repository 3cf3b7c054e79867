/*
 * Builds one map of Liquibase configuration values for a sqlcl command and reports it to Liquibase
 * at precedence 600. Property file entries are written first, entries of the passed map overwrite
 * those with the same key, and the fixed settings written last overwrite both. As a result,
 * neither the file nor the map can replace the Oracle change listener or the logging settings. put
 * and get work on that same map after construction, and getMap returns it directly.
 */
package oracle.dbtools.raptor.liquibase.configuration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import liquibase.Scope;
import liquibase.configuration.AbstractMapConfigurationValueProvider;
import liquibase.exception.CommandExecutionException;
import liquibase.ui.LoggerUIService;

import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;

/*
 * Configuration value provider for the sqlcl environment. Values come from an optional property
 * file (relative paths are resolved against the current directory) and then from the passed map,
 * followed by the fixed sqlcl settings.
 */

public class SqlClConfigurationProvider extends AbstractMapConfigurationValueProvider {
    final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    Map<String, Object> parms = new HashMap<>();

    public SqlClConfigurationProvider(ScriptRunnerContext ctx, Map<String, Object> map, String propertyFileName) throws IOException, CommandExecutionException {
        // A null file name skips the file step entirely.
        if (propertyFileName != null) {
            File propertyFile = null;
            if (Paths.get(propertyFileName).isAbsolute()) {
                propertyFile = new File(propertyFileName);
            } else {
                propertyFile = new File(ctx.prependCD(propertyFileName));
            }
            // A file that does not exist is ignored without error.
            if (propertyFile.exists()) {
                try (FileInputStream stream = new FileInputStream(propertyFile);) {
                    Properties props = new Properties();
                    props.load(stream);
                    for (Map.Entry<?, ?> entry : props.entrySet()) {
                        // A leading "parameter." prefix is stripped, so "parameter.tag" is stored
                        // under "tag".
                        String key = ((String) entry.getKey()).replaceFirst("^parameter.", "");
                        Object value = entry.getValue();
                        if (value instanceof Date) {
                            try {
                                value = formatter.parse(value.toString());
                            } catch (ParseException e) {
                                throw new CommandExecutionException("Unable to format date parameter.");
                            }
                            parms.put(key, value);
                        } else {
                            parms.put(key, value);
                        }
                    }
                }
            }
        }
        // Keys are cast to String, so a non-String key fails with ClassCastException.
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                parms.put((String) entry.getKey(), entry.getValue());
            }
        }
        // Installs the listener that writes the changelog actions rows during each run.
        parms.put("liquibase.command.changeExecListener", new OracleChangeExecListener());
        parms.put(LBOptions.Options.SQLCLVERSION.toString(), Messages.getString("SQLCLVERSION"));
        // Routes Liquibase output through its logger-based UI, and the level settings below switch
        // its own logging and SQL logging off.
        parms.put("liquibase.uiService", "LOGGER");
        parms.put("liquibase.sql.logLevel", "OFF");
        parms.put("liquibase.logLevel", "OFF");
        parms.put("liquibase.logChannels", "ALL");
        parms.put(Scope.Attr.ui.name(), new LoggerUIService());
    }

    @Override
    public int getPrecedence() {
        // In Liquibase a higher precedence wins, so these values override providers with lower
        // numbers.
        return 600;
    }

    @Override
    protected String getSourceDescription() {
        return "Sqlcl data value provider";
    }

    @Override
    protected Map<String, Object> getMap() {
        return parms;
    }

    /**
     * Writes straight into the map returned by getMap, so a value set here is part of what the
     * provider reports afterwards.
     */
    public void put(String key, Object value) {
        parms.put(key, value);
    }

    public Object get(String key) {
        return parms.get(key);
    }
}
