/*
 * Sets up and runs one Liquibase command from a parsed SQLcl command. The constructor checks the
 * connection and returns early for SQLcl-only commands. For the rest it looks up the Liquibase
 * definition, sends console output to the script context, loads defaults-file system properties,
 * builds the Database, builds the search path and registers a fresh SqlClConfigurationProvider.
 * runCommand then executes inside a scope that uses that search path. close tears down the shared
 * LbUtils state and the system properties that were set. Option lookups read the case-insensitive
 * override map first and fall back to the parsed command.
 */
package oracle.dbtools.raptor.liquibase.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import liquibase.Scope;
import liquibase.changelog.ChangeLogParameters;
import liquibase.command.CommandArgumentDefinition;
import liquibase.command.CommandDefinition;
import liquibase.command.CommandFactory;
import liquibase.command.CommandScope;
import liquibase.configuration.ConfigurationValueProvider;
import liquibase.configuration.LiquibaseConfiguration;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.CommandExecutionException;
import liquibase.exception.DatabaseException;
import liquibase.resource.SearchPathResourceAccessor;
import liquibase.ui.CompositeUIService;
import liquibase.ui.ConsoleUIService;
import liquibase.ui.UIService;
import liquibase.util.StringUtil;

import lombok.Getter;

import oracle.dbtools.raptor.liquibase.configuration.SqlClConfigurationProvider;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.UncloseableJdbcConnection;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Option;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class ActiveCommand {

    /**
     * Thrown both for a null connection and for a connection that reports itself closed.
     */
    final String noProcess = "Unable to process command without a valid connection";

    private final ScriptRunnerContext _ctx;
    @Getter
    private SearchPathResourceAccessor spa;
    
    /**
     * Case-insensitive, so an override set through setOptionValue matches whatever case
     * Id.toString gives. getOptionValue reads it before the parsed command, and getOptions lets it
     * win.
     */
    private Map<String, Object> _optionValuesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    
    private CommandDefinition _lbCommandDef;
    private JdbcConnection _conn;
    private Database _db;
    private Properties _props;
    private CommandScope _lbCommand;
    private ParsedCommand _sqlclCommand;
    /**
     * The steps run in a fixed order. System properties are loaded before loadDatabase because
     * getChangeLogTableName reads one of them. The Database exists before the search path and
     * provider are set up. The provider is registered only after the old ones are removed.
     */
    private ActiveCommand(ParsedCommand parsedCommand, ScriptRunnerContext ctx, Connection conn) throws Exception {
        try {
            // A context already held by LbUtils takes precedence over the ctx argument, and it is
            // the one all later output uses.
            if (LbUtils.getPctx() != null)
                _ctx = LbUtils.getPctx();
            else
                _ctx = ctx;
            _ctx.consumerRuning(true);
            _sqlclCommand = parsedCommand;
            if(conn == null)
                throw new CommandExecutionException(noProcess);
            checkConnection(conn);
            _conn = new UncloseableJdbcConnection(conn);
            // SQLcl-only commands stop here after the debug display. For them _lbCommand, _db and
            // spa stay null, so getCommandScope, getDb and getSpa return null.
            if(isSqlclOnlyCommand((LBOptions.Commands)parsedCommand.getType().getId())) {
                 dispSqlClArgs();
                 _ctx.getOutputStream().flush();
                 return;
            }
            CommandFactory _factory = Scope.getCurrentScope().getSingleton(CommandFactory.class);
            // The DATA command runs Liquibase's generate-changelog definition. getOptions adds
            // diffTypes=data so that only data is produced. Other command names are converted to
            // camel case to find their definitions.
            if (_sqlclCommand.getType().getName().equals(LBOptions.Commands.DATA.toString()))
            	_lbCommandDef = _factory.getCommandDefinition(StringUtil.toCamelCase(LBOptions.Commands.GENERATE_CHANGELOG.toString()));
            else
            	_lbCommandDef = _factory.getCommandDefinition(StringUtil.toCamelCase(_sqlclCommand.getType().getName()));
            _lbCommand = new CommandScope(_lbCommandDef.getName());
            _lbCommand.setOutput(_ctx.getOutputStream());
            // Both the output and error streams of each console UI service are pointed at the
            // context output, inside a composite UI or on its own. Each stream gets its own
            // PrintStream wrapper.
            UIService ui = Scope.getCurrentScope().getUI();
	        if (ui instanceof CompositeUIService) {
	        	((CompositeUIService) ui).getOutputServices()
	        		.stream()
	        		.filter((service) -> service instanceof ConsoleUIService)
	        		.forEach((console) -> ((ConsoleUIService) console).setOutputStream(new PrintStream(_ctx.getOutputStream())));
	             ((CompositeUIService) ui).getOutputServices()
                 .stream()
                 .filter((service) -> service instanceof ConsoleUIService)
                 .forEach((console) -> ((ConsoleUIService) console).setErrorStream(new PrintStream(_ctx.getOutputStream())));
	        } else if (ui instanceof ConsoleUIService) {
	        	((ConsoleUIService) ui).setOutputStream(new PrintStream(_ctx.getOutputStream()));
	        	((ConsoleUIService) ui).setErrorStream(new PrintStream(_ctx.getOutputStream()));
  	        }
            // An empty defaults-file value is treated like none. Either way loadSystemProperties
            // still sets the fixed logging properties.
            String def = (String)_sqlclCommand.getOptionValue(LBOptions.Options.DEFAULTS_FILE);
            if(def != null && !def.isEmpty())
            	loadSystemProperties(def);
            else
            	loadSystemProperties(null);
            _db = loadDatabase(_conn);
            ChangeLogParameters cp = new ChangeLogParameters(_db);
            _lbCommand.addArgumentValue("database",_db);
            _lbCommand.addArgumentValue("changeLogParameters",cp);
            spa = loadSearchPath();
            LbUtils.getConfig().setSpa(spa);
            LiquibaseConfiguration config = Scope.getCurrentScope().getSingleton(
            		LiquibaseConfiguration.class);
            // Any SqlClConfigurationProvider left over from an earlier command is removed, so
            // settings come only from this command's options. The new provider receives the ctx
            // argument, not the shared _ctx.
            for( ConfigurationValueProvider provider : config.getProviders()) {
            	if(provider instanceof SqlClConfigurationProvider) {
        			config.unregisterProvider(provider);
            		config.removeProvider(provider);
            	}
            };
            SqlClConfigurationProvider provider= new SqlClConfigurationProvider(ctx, this.getOptions(),def);
            config.registerProvider(provider);
            dispArgs();
		 	_ctx.getOutputStream().flush();
        } catch (CommandExecutionException e) {
        	Logger.warn(this.getClass(), e);
            throw e;
        }
  
    }

    public static ActiveCommand createActiveCommand(ParsedCommand parsedCommand, ScriptRunnerContext ctx,
            Connection conn) throws Exception {
        return new ActiveCommand(parsedCommand,ctx,conn);
    }
    /**
     * A failure from isClosed itself is rethrown as a CommandExecutionException carrying that
     * failure's message.
     */
    private void checkConnection(Connection conn) throws CommandExecutionException {
        try {
            if (conn.isClosed())
                throw new CommandExecutionException(noProcess);
        } catch (CommandExecutionException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandExecutionException(e.getMessage());
        }
    }
    /**
     * These commands are handled by SQLcl code rather than by a Liquibase command definition.
     */
    private boolean isSqlclOnlyCommand(LBOptions.Commands cmd) {
        if (cmd == LBOptions.Commands.GENERATE_APEX_OBJECT ||
            cmd == LBOptions.Commands.GENERATE_CONTROLFILE ||
            cmd == LBOptions.Commands.GENERATE_DB_OBJECT ||
            cmd == LBOptions.Commands.GENERATE_ORDS_MODULE ||
            cmd == LBOptions.Commands.GENERATE_ORDS_SCHEMA ||
            cmd == LBOptions.Commands.GENERATE_SCHEMA ||
            cmd == LBOptions.Commands.VERSION ||
            cmd == LBOptions.Commands.SET ||
            cmd == LBOptions.Commands.SHOW) {
            return true;
        }
        return false;
    }
    /**
     * Prints only when the DEBUG flag is set. Each value is padded toward column 40. For example,
     * a 14-character required name with the 10-character "REQUIRED  " marker asks for
     * 40-(14+10)=16 padding. A null value prints as "null".
     */
    private void dispSqlClArgs() {
        if (!_sqlclCommand.isFlagSet(LBOptions.Options.DEBUG)) {
            return;
        }
        try {
    		_ctx.write("/*-----------------------------  DISPLAY ARGUMENTS ------------------------------------      */"+System.lineSeparator());
    		_ctx.write("  "+System.lineSeparator());
            _ctx.write("-------Provided Arguments-------" + System.lineSeparator());
            List<Option<?>> options = _sqlclCommand.getType().getOptions();
            for (Option<?> option : options) {
                String val = null == getOptionValue(option.getId()) ? "null" : getOptionValue(option.getId()).toString();
                String req = option.isRequired()?"REQUIRED  ":"";
                _ctx.write("PARAM   "+ req + option.getName() + LbUtils.pad(40 - (option.getName().length()+req.length())) + val + System.lineSeparator());
            }
            _ctx.write("---------------------" + System.lineSeparator());
            _ctx.write("  "+System.lineSeparator()+System.lineSeparator());
        } catch (RuntimeException e) {
        	// Runtime errors are logged and swallowed, so debug output can never stop the command.
        	Logger.warn(CommandGenerator.class, e);
        }
    }
    /**
     * Liquibase picks the implementation that matches the connection. Each optional setting is
     * applied only when its option is non-null, leaving Liquibase's default otherwise.
     */
    private Database loadDatabase(JdbcConnection connection) throws DatabaseException {
    	_db = DatabaseFactory.getInstance()
                .findCorrectDatabaseImplementation(connection);
    	_db.setConnection(connection);
    	
    	if (isParmSet(getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA))) {
    		boolean ouds = (boolean)getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
    		_db.setOutputDefaultSchema(ouds);
    	}
    	if (isParmSet(getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME)))
    		_db.setDefaultSchemaName((String)getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME));
    	if (isParmSet(getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME)))
    		_db.setLiquibaseTablespaceName((String)getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME));
  
    	if (isParmSet(getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME))) {
    		_db.setLiquibaseSchemaName((String)getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
    		// The Liquibase schema name is also used as the Liquibase catalog name.
    		_db.setLiquibaseCatalogName((String)getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME));
    	}
        _db.setOutputDefaultCatalog(true);
        _db.setDatabaseChangeLogTableName(getChangeLogTableName());
        // The lock table name is the changelog table name with "LOCK" appended. For example,
        // DATABASECHANGELOG becomes DATABASECHANGELOGLOCK.
        _db.setDatabaseChangeLogLockTableName(getChangeLogTableName()+"LOCK");
    	return _db;
    }

    /**
     * Four cases apply. A null option gives "DATABASECHANGELOG", and any other name is returned as
     * given. The exact default name is replaced by the databaseChangelogTableName system property
     * only when a defaults file was given and that property exists. Otherwise the default name is
     * returned.
     */
    private String getChangeLogTableName() {
        String name = (String)getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME);
        if(name != null) {
            if(name.equals("DATABASECHANGELOG")) {
                if (isParmSet(getOptionValue(LBOptions.Options.DEFAULTS_FILE))) {
                    String defname = System.getProperty("databaseChangelogTableName");
                    if(defname != null)
                        return defname;
                }
            } else
                return name;
        } else {
            return "DATABASECHANGELOG";
        }
        return name;
    }

	/**
	 * Paths are added in this order: the user's search paths, then the current directory, then the
	 * running script's directory. Only the last two are skipped when already present. Any path
	 * that does not exist raises an IOException, so a bad entry fails the whole command.
	 */
	private SearchPathResourceAccessor loadSearchPath() throws Exception {
		SearchPathResourceAccessor lSpa= new SearchPathResourceAccessor();
			ArrayList<String> sps;
	   	 	if (null != getOptionValue(LBOptions.Options.SEARCH_PATH)) {
	   	 		sps = (ArrayList<String>)getOptionValue(LBOptions.Options.SEARCH_PATH);
	   	 	} else {
	   	 		sps = new ArrayList<String>();
	   	 	}
	   	 	// The context's current directory comes from prependCD of an empty name with its last
	   	 	// character removed, then resolved to a real path.
	   	 	Path cwd = Paths.get(StringUtils.chop(_ctx.prependCD(""))).toRealPath();
	   	 	// result unused; fails if the working directory cannot be resolved
	   	 	Paths.get("").toRealPath().toAbsolutePath();
		    String srcRef = _ctx.getSourceRef();
		    String scriptDir = "";
		    // An empty source reference means no script directory is added. A "file:" prefix is
		    // stripped, and the directory is used only if the script file exists.
		    if (!srcRef.isEmpty()) {
		    	if (srcRef.startsWith("file:"))
		    		srcRef = srcRef.substring(5);
	    		Path scriptFile = Paths.get(srcRef).toAbsolutePath();
	    		if (scriptFile.toFile().exists())
	    			scriptDir = scriptFile.getParent().normalize().toRealPath().toString();
		    }
		    ArrayList<String> paths = new ArrayList<String>();
		    if (!sps.isEmpty()) {
		    	for (String path1 : sps) {
		    		Path path = Paths.get(path1);
		    		// Relative entries are joined to the current directory, except ".", which is
		    		// kept as is. For example, "db" becomes "<cwd>/db".
		    		if(!path.isAbsolute() && !path.toString().equals("."))
		    			path = Paths.get(cwd.toString(), path1);
		    		if (path.toFile().exists()) {
		    			try {
		    				path = path.toRealPath();
		    			} catch (Exception e) {
		    				throw new IOException("Unable to add path " + path1, e);
		    			}
		    		}
		    		// Every entry is canonicalised, so the later contains checks compare canonical
		    		// strings.
		    		paths.add(path.toFile().getCanonicalPath());
		    	}
		    }
		    if (!paths.contains(cwd.toString()))
		    	paths.add(cwd.toString());
		    if (!scriptDir.isEmpty()) {
		    	if (!paths.contains(scriptDir))
		    		paths.add(scriptDir);
		    }
		    for (String path: paths) {
		    	if(Paths.get(path).toFile().exists())
		    		lSpa.addResourceAccessor(path);
		    	else
		    		throw new IOException("Path not found unable to use for search_path\n"+path);
		    }
		    return lSpa;
	}

	private void dispArgs() {
    	this.dispSqlClArgs();
    	dispLbArgs();
	}

	/**
	 * Returns the override if present, otherwise the parsed command's value. An
	 * IllegalArgumentException from the lookup gives null. The cast to T is unchecked, so a wrong
	 * target type fails at the caller.
	 */
	public <T>T getOptionValue(Id optionId) {
		try {
			if(_optionValuesMap.containsKey(optionId.toString()))
				return (T)_optionValuesMap.get(optionId.toString());
			if (null == _sqlclCommand.getOptionValue(optionId))
				return null;
			else
				return (T)_sqlclCommand.getOptionValue(optionId);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Builds configuration keys from option names. For example, key "SEARCH_PATH" becomes
	 * "search_path" and then "liquibase.command.searchPath". Overrides are put after parsed
	 * options, so they replace values with the same key.
	 */
	public HashMap<String, Object> getOptions() {
		HashMap<String,Object> map = new HashMap<String,Object>();
		for (Map.Entry<String,Object> entry : this.getParsedCommand().getOptions().entrySet())
			map.put("liquibase.command."+StringUtil.toCamelCase(entry.getKey().toLowerCase()), entry.getValue());
		for (Map.Entry<String,Object> entry : _optionValuesMap.entrySet())
			map.put("liquibase.command."+StringUtil.toCamelCase(entry.getKey().toLowerCase()), entry.getValue());	
		if (_sqlclCommand.getType().getName().equals(LBOptions.Commands.DATA.toString()))
			map.put("liquibase.command.diffTypes","data");
		return map;
	}

	public void setOptionValue(Id id, Object value) {
		_optionValuesMap.put(id.toString(), value);		
	}

	/**
	 * Only null counts as unset, so false or empty values are still applied.
	 */
	private boolean isParmSet(Object parm) {
		return parm == null?false:true;
	}
	/**
	 * Prints each Liquibase argument with a HIDDEN or PARAM prefix and its configured value as
	 * reported for display. It also writes the closing banner that dispSqlClArgs opened, so
	 * dispArgs must call the two in this order.
	 */
	private void dispLbArgs() {
    	if (!_sqlclCommand.isFlagSet(LBOptions.Options.DEBUG)) {
    		return;
    	}
		SortedMap<String,CommandArgumentDefinition<?>> args = _lbCommand.getCommand().getArguments();
	    try {
			_ctx.write("--------Command Arguments----------" + System.lineSeparator());
	    	for (Map.Entry<String,CommandArgumentDefinition<?>> entry : args.entrySet())
		        {
		        	String arg = entry.getKey();
		        	String pre = (entry.getValue().getHidden()?"HIDDEN ":"PARAM  ") + (entry.getValue().isRequired()?" REQUIRED ":" ");
		            _ctx.write(pre + arg + LbUtils.pad(40 - (arg.length() + pre.length())) + _lbCommand.getConfiguredValue(_lbCommand.getCommand().getArguments().get(arg)).getValueObfuscated()+System.lineSeparator());
		        }
			_ctx.write("---------------------" + System.lineSeparator() + System.lineSeparator());
	    } catch (RuntimeException e) {
	    	Logger.warn(CommandGenerator.class, e);
	    }
		// This banner is written only when DEBUG is set, because of the early return above.
		_ctx.write("/*--------------------------  END DISPLAY ARGUMENTS ---------------------------------  */"+System.lineSeparator());
		try {
			_ctx.getOutputStream().flush();
		} catch (IOException e) {
			// TODO logging
		}
	}

	public JdbcConnection getConn() {
		return _conn;
	}

	public Database getDb() {
		return _db;
	}

	public ScriptRunnerContext getContext() {
		return _ctx;
	}

	public void runCommand() throws Exception {
		// The command executes in a child scope whose resource accessor is the search path built
		// earlier. Changelog paths therefore resolve against those directories.
		Scope.child(Scope.Attr.resourceAccessor.name(), spa, _lbCommand::execute);
		_ctx.getOutputStream().flush();
	}
	/**
	 * Clears the shared LbUtils command, context and parent context so the next command starts
	 * fresh. Close failures of the Database or search path are ignored. The defaults-file system
	 * properties are cleared, but the fixed logging properties stay set.
	 */
	public void close() {
		_optionValuesMap = null;
		_lbCommandDef = null;
		LbUtils.getConfig().setCommand(null);
		LbUtils.getConfig().setContext(null);
		LbUtils.setPctx(null);
        try {
            if(_db != null)
                _db.close();
            _db = null;
            if (spa != null)
                spa.close();
        } catch (Exception e) {}
		_conn = null;
		clearDefaultProperties();
		_lbCommand = null;
		_sqlclCommand = null;
	}

	public ParsedCommand getParsedCommand() {
		return _sqlclCommand;
	}

	public void clearDefaultProperties() {
	    if(_props == null || _props.isEmpty())
	        return;
        for(Map.Entry<?, ?> entry : _props.entrySet()) {
            // Strips the same leading "parameter." prefix used when loading, so the property names
            // match. For example, "parameter.schema" clears "schema".
            System.clearProperty(((String)entry.getKey()).replaceFirst("^parameter.", ""));
        }
        _props = null;	}

	/**
	 * A relative name is resolved against the context directory. A missing file is silently
	 * skipped and leaves _props unchanged. Each loaded key is set as a system property minus its
	 * parameter prefix.
	 */
	private void loadSystemProperties(String propertyFileName) throws IOException {
        if (propertyFileName != null) {
            File propertyFile;
            if(Paths.get(propertyFileName).isAbsolute())
                propertyFile = new File(propertyFileName);
            else
                propertyFile = new File(_ctx.prependCD(propertyFileName));
            if (propertyFile.exists()) {
                try (FileInputStream stream = new FileInputStream(propertyFile)) {
                    _props = new Properties();
                    _props.load(stream);
                    for(Map.Entry<?, ?> entry : _props.entrySet()) {
                        System.setProperty(((String)entry.getKey()).replaceFirst("^parameter.", ""), (String)entry.getValue());
                    }
                }
            }
        }
        // Set on every call, whether or not a defaults file was read. These turn Liquibase logging
        // off.
        System.setProperty(LBOptions.Options.SQLCLVERSION.toString(),  Messages.getString("SQLclVersion.VERSION"));
        System.setProperty("liquibase.logLevel","OFF" );
        System.setProperty("liquibase.sql.logLevel", "OFF");
        System.setProperty("liquibase.logChannels", "ALL");
        System.setProperty("logLevel","OFF" );
        System.setProperty("sql.logLevel", "OFF");
        System.setProperty("logChannels", "ALL");
    }
    public <T> T getArgumentValue(CommandArgumentDefinition<T> argument) {
        return _lbCommand.getArgumentValue(argument);
    }

    /**
     * CommandScope.addArgumentValue returns a scope, and that scope is stored so later calls and
     * runCommand use it.
     */
    public void addArgumentValue(String argument, Object value) {
        _lbCommand=_lbCommand.addArgumentValue(argument, value);
    }

    public <T> void addArgumentValue(CommandArgumentDefinition<T> argument, T value) {
        _lbCommand=_lbCommand.addArgumentValue(argument, value);       
    }

    public CommandDefinition getDefinition() {
        return _lbCommandDef;
    }

    public CommandScope getCommandScope() {
        return _lbCommand;
    }

	/**
	 * Returns false once close has cleared the parsed command. If isFlagSet throws, the option's
	 * value is read as a boolean instead, and any failure there gives false.
	 */
	public boolean isFlagSet(Id flagId) {
		try {
			// callers may use this after the parsed command is gone
			if(_sqlclCommand ==null) {
				return false;
			}
			return _sqlclCommand.isFlagSet(flagId);
		} catch (Exception e) {
			try {
				return (boolean)_sqlclCommand.getOptionValue(flagId);
			} catch (Exception e1) {
				return false;
			}
		}
		
	}
}
