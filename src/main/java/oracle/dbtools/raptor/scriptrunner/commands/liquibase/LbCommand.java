/*
 * Runs the SQLcl "lb" / "liquibase" command: handleEvent claims matching input, parses it against
 * the LBOptions command type, and registers the resulting ActiveCommand and the script context
 * with LbUtils. It then configures optional logging, writes a banner, and calls the
 * CommandGenerator method that matches the parsed command name. It reports success, an error count
 * or a classified exception. LbUtils holds the command, the context and the error count for the
 * length of one call, and the finally block clears the command and context again. The same
 * LBOptions.commandType drives the parser and the generated help pages.
 */
package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import com.google.common.base.Throwables;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import liquibase.exception.ChangeLogParseException;
import liquibase.exception.CommandExecutionException;
import liquibase.exception.LiquibaseException;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.liquibase.core.CommandGenerator;
import oracle.dbtools.raptor.liquibase.exception.NoRollbackException;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.Connected;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPages;
import oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Parser;
import oracle.dbtools.raptor.newscriptrunner.util.parser.Type;
import oracle.dbtools.util.Logger;

/**
 * Because it implements SQLCLService and CommandListener, the same class is both the installable
 * extension and the handler it names through getCommandListener.
 */
public class LbCommand extends CommandListener implements IHelp, SQLCLService, Connected {
    private static final String LF = System.lineSeparator();

    @Override
    public String getCommand() {
        // Returns "LIQUIBASE"; the shorter "lb" form is accepted separately in handleEvent.
        return "Liquibase".toUpperCase();
    }

    @Override
    public Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        // The page tree is rebuilt from the context's environment on each lookup, and an unknown
        // path yields an empty Optional.
        return createHelpPages(ctx).get(pagePath);
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }

    /**
     * Help pages are generated from the same command type the parser uses, so subcommands and
     * options added to LBOptions show up in help without separate wiring.
     */
    private HelpPages createHelpPages(ScriptRunnerContext ctx) {
        return new HelpPagesBuilder(ctx.getEnvironment())
                .alphaSort()
                .addHelpContainerFor(this) // LB
                .addPages(new CommandPageAssemblers(LBOptions.commandType))
                .build();
    }

    @Override
    public Class<? extends CommandListener> getCommandListener() {
        // Returns the runtime class, so a subclass registers itself rather than LbCommand.
        return this.getClass();
    }

    @Override
    public String getExtensionDescription() {
        return Messages.getString("LB_EXTENTION_DESC");
    }

    @Override
    public String getExtensionName() {
        return "Liquibase";
    }

    @Override
    public String getExtensionVersion() {
        return Messages.getString("SQLclVersion.VERSION");
    }

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        // Strips one leading and one trailing double quote, then claims the input if it starts
        // with "lb " or "liquibase" or is exactly "lb". For example, "lb status" and "liquibase
        // update" match, while "lbx" does not. Returning false passes the input on to other
        // listeners.
        if (!cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$","").startsWith("lb ") && !cmd.getLoweredTrimmedSQL().replaceAll("^\"|\"$","").toLowerCase().startsWith("liquibase") && !"lb".equals(cmd.getLoweredTrimmedSQL())) {
            return false;
        }

        // The context is stored before parsing so the shared LbUtils config points at this run's
        // output.
        LbUtils.getConfig().setContext(ctx);

        try {
            Parser parser = new Parser(LBOptions.commandType, ctx.getEnvironment());
            List<String> errors = new ArrayList<>();
            // Continuation characters are handled before parsing, and parse errors are collected
            // through errors::add rather than thrown.
            Optional<ParsedCommand> optParsedCommand = parser.parse(ScriptUtils.checkforContinuationChars(cmd.getSql()), errors::add);

            if (!errors.isEmpty()) {
                for (String error : errors) {
                    ctx.write(error + System.lineSeparator());
                }
                // Returns true after printing parse errors, because the input was still an lb
                // command and no other listener should handle it.
                return true;
            }
            
            if (!optParsedCommand.isPresent()) {
                // Parsing produced neither errors nor a command; throwing sends this case through
                // the catch block's reporting below.
                throw new CommandExecutionException("Command failed parsing please log a bug");
            }
            
            ActiveCommand ac;
            
            try {
                // Any failure while building the active command is rewrapped with the root cause's
                // message, so the user sees the underlying reason.
                ac = ActiveCommand.createActiveCommand(optParsedCommand.get(),ctx,conn);
            } catch (Exception rx) {
                throw new CommandExecutionException(LbUtils.getRoot(rx).getMessage(), rx);
            }

            ac.setOptionValue(LBOptions.Options.SQLCLVERSION,LbUtils.getSqlClVersion());

            // The command is registered before any LbUtils.getCommand() call below; those calls
            // depend on this order.
            LbUtils.getConfig().setCommand(ac);

            System.setProperty(LBOptions.Options.SQLCLVERSION.toString(), Messages.getString("SQLclVersion.VERSION"));

            try {
                // Logging is set up only when the LOG flag is present, at INFO level or FINEST
                // when DEBUG is also set. An IllegalArgumentException from this setup is swallowed
                // so the command still runs.
                if (LbUtils.getCommand().isFlagSet(LBOptions.Options.LOG)) {
                    Level logLevel = Level.INFO;

                    if (LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG)) {
                        logLevel = Level.FINEST;
                    }

                    LbFileUtils.configureLogging(logLevel, LbFileUtils.getLogFile(false));
                }
            } catch (IllegalArgumentException Ignored) { }

            // The name of the parsed command type selects the branch below, compared without
            // regard to case.
            String commandName = LbUtils.getConfig().getCommand().getParsedCommand().getType().getName();

            // Point user.dir at the current SQLcl directory
            System.setProperty("user.dir", ctx.prependCD(""));

            // Connections whose current schema is SYS are refused before any work starts, and the
            // refusal is reported through the catch block.
            if (null != conn && "SYS".equals(conn.getSchema())) {
                throw new LiquibaseException(Messages.getString("SYS_UNSUPPORTED"));
            }

            if (null != conn) {
                // Marks the command as running inside SQLcl whenever a connection exists. The DDL
                // parameter set is created only if the context has none yet.
                LbUtils.getCommand().setOptionValue(LBOptions.Options.IS_SCLCL, true);

                // Ensure we have a DDL parameters structure
                if (null == ctx.getParameterInstance().getParameters("ddl.parms")) {
                    SetDDLSettings.resetDDLParameters(ctx);
                }
            }

            // Errors are reset here, so the count checked after dispatch covers only this
            // invocation.
            LbUtils.resetErrors();
            // The banner is written with a leading "--", then flushed so it appears before the
            // generator's output.
            ctx.write("--" + LbUtils.getBanner() + LF);

            //Flush so the banner is written before the LB output starts.
            flushBuffer();

            
            Logger.info(LbCommand.class,"Starting LB command: " + commandName);

            // Every branch checks the connection through LbUtils.checkConnection before calling
            // its generator, except VERSION, SHOW and SET, which run without one. A name with no
            // branch prints COMMAND_ERROR, and the run still goes on to the success or error
            // summary.
            if (LBOptions.Commands.CALCULATE_CHECKSUM.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.CalculateCheckSumCommand();
            }
            else if (LBOptions.Commands.CLEAR_CHECKSUMS.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ClearCheckSumsCommand();
            }
            else if (LBOptions.Commands.VERSION.getName().equalsIgnoreCase(commandName)) {
                ctx.write(LbUtils.getVersion());
            }
            else if (LBOptions.Commands.HISTORY.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.HistoryCommand();
            }
            else if (LBOptions.Commands.STATUS.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.StatusCommand();
            }
            else if (LBOptions.Commands.VALIDATE.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ValidateCommand();
            }
            else if (LBOptions.Commands.CHANGELOG_SYNC.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ChangeLogSyncCommand();
            }
            else if (LBOptions.Commands.CHANGELOG_SYNC_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ChangeLogSyncSqlCommand();
            }
            else if (LBOptions.Commands.CHANGELOG_SYNC_TO_TAG.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ChangeLogSyncToTagCommand();
            }
            else if (LBOptions.Commands.CHANGELOG_SYNC_TO_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ChangeLogSyncToTagSqlCommand();
            }
            else if (LBOptions.Commands.DATA.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.DataCommand();
            }
            else if (LBOptions.Commands.DIFF.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.DiffCommand();
            }
            else if (LBOptions.Commands.DIFF_CHANGELOG.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.DiffChangelogCommand();
            }
            else if (LBOptions.Commands.DB_DOC.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.DbDocCommand();
            }
            else if (LBOptions.Commands.FUTURE_ROLLBACK_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.FutureRollbackCountSqlCommand();
            }
            else if (LBOptions.Commands.FUTURE_ROLLBACK_FROM_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.FutureRollbackTagSqlCommand();
            }
            else if (LBOptions.Commands.FUTURE_ROLLBACK_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.FutureRollbackSqlCommand();
            }
            else if (LBOptions.Commands.GENERATE_CHANGELOG.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.GenerateChangelogCommand();
            }
            else if (LBOptions.Commands.GENERATE_CONTROLFILE.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.GenerateControlFileCommand();
            }
            else if (LBOptions.Commands.GENERATE_DB_OBJECT.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                // The generator's return value is placed into the CHANGELOG_CREATED message.
                ctx.write(Messages.format("CHANGELOG_CREATED",CommandGenerator.GenerateDbObjectCommand()));
            }
            else if (LBOptions.Commands.GENERATE_APEX_OBJECT.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                // Reorders the export types before the APEX generator runs, and that generator
                // receives the connection directly.
                sortExpType();
                ctx.write(CommandGenerator.GenerateApexObjectCommand(conn));
            }
            else if (LBOptions.Commands.GENERATE_ORDS_MODULE.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                String result = CommandGenerator.GenerateOrdsModuleCommand();
                // Writes the created-changelog message only for a non-null, non-empty result;
                // otherwise the branch prints nothing of its own.
                if (null != result && !result.isEmpty()) {
                    ctx.write(Messages.format("CHANGELOG_CREATED", result));
                }
            }
            else if (LBOptions.Commands.GENERATE_ORDS_SCHEMA.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                String result = CommandGenerator.GenerateOrdsSchemaCommand();
                if (null != result && !result.isEmpty()) {
                    ctx.write(Messages.format("CHANGELOG_CREATED", result));
                }
            }
            else if (LBOptions.Commands.GENERATE_SCHEMA.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.GenerateSchemaCommand();
                //the changelog output file
                ctx.write(Messages.format("CHANGELOG_CREATED", LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGELOG_FILE).toString()));
            }
            else if (LBOptions.Commands.LIST_LOCKS.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ListLocksCommand();
            }
            else if (LBOptions.Commands.RELEASE_LOCKS.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.ReleaseLocksCommand();
            }
            else if (LBOptions.Commands.MARK_NEXT_CHANGESET_RAN.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.MarkNextChangesetRanCommand();
            }
            else if (LBOptions.Commands.MARK_NEXT_CHANGESET_RAN_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.MarkNextChangesetRanSqlCommand();
            }
            else if (LBOptions.Commands.ROLLBACK.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.RollbackCommand();
            }
            else if (LBOptions.Commands.ROLLBACK_COUNT.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.RollbackCountCommand();
            }
            else if (LBOptions.Commands.ROLLBACK_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.RollbackCountSqlCommand();
            }
            else if (LBOptions.Commands.ROLLBACK_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.RollbackSqlCommand();
            }
            else if (LBOptions.Commands.ROLLBACK_TO_DATE.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.RollbackToDateCommand();
            }
            else if (LBOptions.Commands.ROLLBACK_TO_DATE_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.RollbackToDateSqlCommand();
            }
            else if (LBOptions.Commands.SHOW.getName().equalsIgnoreCase(commandName)) {
                CommandGenerator.ShowCommand();
            }
            else if (LBOptions.Commands.SET.getName().equalsIgnoreCase(commandName)) {
                CommandGenerator.SetCommand();
            }
            else if (LBOptions.Commands.SNAPSHOT_REFERENCE.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.SnapShotReferenceCommand();
            }
            else if (LBOptions.Commands.SNAPSHOT.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.SnapShotCommand();
            }
            else if (LBOptions.Commands.TAG_EXISTS.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.TagExistsCommand();
            }
            else if (LBOptions.Commands.TAG.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.TagCommand();
            }
            else if (LBOptions.Commands.UNEXPECTED_CHANGESETS.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UnexpectedChangesetsCommand();
            }
            else if (LBOptions.Commands.UPDATE.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UpdateCommand();
            }
            else if (LBOptions.Commands.UPDATE_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UpdateSqlCommand();
            }
            else if (LBOptions.Commands.UPDATE_COUNT.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UpdateCountCommand();
            }
            else if (LBOptions.Commands.UPDATE_COUNT_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UpdateCountSqlCommand();
            }
            else if (LBOptions.Commands.UPDATE_TO_TAG.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UpdateToTagCommand();
            }
            else if (LBOptions.Commands.UPDATE_TO_TAG_SQL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UpdateToTagSqlCommand();
            }
            else if (LBOptions.Commands.UPDATE_TESTING_ROLLBACK.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.UpdateTestingRollbackCommand();
            }
            else if (LBOptions.Commands.DROP_ALL.getName().equalsIgnoreCase(commandName)) {
                LbUtils.checkConnection(conn);
                CommandGenerator.DropAllCommand();
            } else {
                // An unmatched name is only reported, not thrown.
                ctx.write(Messages.getString("COMMAND_ERROR"));
            }

            // Flushes generator output before the summary lines so they do not interleave.
            flushBuffer();

            Logger.info(LbCommand.class,"Ending LB command: " + commandName);

            // A zero error count prints the success block. Otherwise only the count is shown, for
            // example "Process Completed. 2 errors encountered."
            if (0 == LbUtils.getErrCount()) {
                write_success(ctx);
            } else {
                ctx.write(LF);
                ctx.write("Process Completed. " + LbUtils.getErrCount() + " errors encountered.");
                ctx.write(LF);
            }

            // The error log is written on the normal path as well as in the catch block, and its
            // location is shown only when a non-empty value comes back.
            String eLog = LbUtils.writeErrorLog();

            if (null != eLog && !eLog.isEmpty()) {
                ctx.write(Messages.format("LB_ERROR", eLog));
                ctx.write(LF);
            }

        } catch (Exception e) {
            String eLog = LbUtils.writeErrorLog();
            
            if (null != eLog && !eLog.isEmpty()) {
                ctx.write(Messages.format("LB_ERROR", eLog));
                ctx.write(LF);
            }

            // Chooses the message by the root cause of the exception, not by the top-level
            // exception. A missing rollback and a changelog parse failure get their own messages,
            // a NullPointerException prints the full stack trace, and anything else prints the
            // top-level message.
            if (LbUtils.getRoot(e) instanceof NoRollbackException) {
                ctx.write(Messages.format("NO_ROLLBACK") + LF);
            } else if (LbUtils.getRoot(e) instanceof NullPointerException) {
                ctx.write("Null Pointer please log a bug.\n" + Throwables.getStackTraceAsString(e));
                ctx.write(LF);
            } else if (LbUtils.getRoot(e) instanceof ChangeLogParseException) {
                ctx.write(Messages.format("LB_GENERIC_ERROR", e.getMessage()));
                ctx.write(LF);
            } else {
                ctx.write("An error has occured: ");
                ctx.write(LF);
                ctx.write(e.getMessage());
                ctx.write(LF);

            }

            // Hands the failure to the script's WHENEVER handling with the error flag set to true,
            // so an enclosing script can react as it does to other command errors.
            ScriptUtils.doWhenever(ctx,cmd,conn, true);

            Logger.info(LbCommand.class,"Logging Ended");

            // Returning from the catch still runs the finally block, so cleanup happens on both
            // paths.
            return true;
        }finally {
                // Clears the per-run state held by LbUtils, so a later command does not see this
                // run's command or context.
                LbFileUtils.cleanup();
                LbUtils.setCommand(null);
                LbUtils.setContext(null);

        }

        // Reached only on the normal path; the input counts as handled whatever the error count.
        return true;
    }

    @Override
    public void beginEvent(Connection arg0, ScriptRunnerContext arg1, ISQLCommand arg2) {
        //Do Nothing
    }

    @Override
    public void endEvent(Connection arg0, ScriptRunnerContext arg1, ISQLCommand arg2) {
        //Do Nothing
    }
    
    @Override
    public Type getParserType() {
        return LBOptions.commandType;
    }

    /**
     * Flushes the stream of the context registered with LbUtils, not a parameter. It does nothing
     * when no context or stream is set, and an IOException is logged rather than raised so output
     * problems cannot fail the command.
     */
    private void flushBuffer() {
        try {
            if (LbUtils.getContext() != null && LbUtils.getContext().getOutputStream() != null) {
                LbUtils.getContext().getOutputStream().flush();
            }
        } catch (IOException e) {
            LbUtils.log(this.getClass(),e);
        }
    }

    /**
     * Ensures that APPLICATION_SOURCE is the last item among the export types.
     */
    private void sortExpType() {
        // Runs only when EXPTYPE has a non-empty value, and writes the reordered list back as a
        // comma-joined string.
        if (null != LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.EXPTYPE) && !Objects.requireNonNull(LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.EXPTYPE)).toString().isEmpty()) {
            List<String> types = Arrays.asList(LbUtils.getCommand().getOptionValue(ApexOptions.Symbol.EXPTYPE).toString().split(","));

            // The comparator pushes APPLICATION_SOURCE after every other entry. Stream sorting is
            // stable for an ordered list, so other entries keep their order; for example
            // "A,APPLICATION_SOURCE,B" becomes "A,B,APPLICATION_SOURCE". Entries are compared
            // exactly as split, including any spaces.
            List<String> sortedList = types.stream().sorted((lhs, rhs) -> {

                if ("APPLICATION_SOURCE".equals(lhs)) {
                    return 1;
                }

                if ("APPLICATION_SOURCE".equals(rhs)) {
                    return -1;
                }

                return 0;

            } ).collect(Collectors.toList());

            LbUtils.getCommand().setOptionValue(ApexOptions.Symbol.EXPTYPE, String.join(",", sortedList));
        }
    }

    /**
     * The log file name is printed only when LOG was set, which matches the earlier
     * configureLogging call.
     */
    private void write_success(ScriptRunnerContext ctx) {
        ctx.write(LF);
        if (LbUtils.getCommand().isFlagSet(LBOptions.Options.LOG)) {
            ctx.write("Produced logfile: " + LbFileUtils.getLog().getName() + LF);
        }
        ctx.write(Messages.getString("LB_OPERATION_SUCCESS"));
        ctx.write(LF);
        flushBuffer();
    }

    /**
     * Returns false so that connection-free commands such as VERSION, SHOW and SET can run;
     * commands that need a connection check for one themselves inside handleEvent.
     */
    @Override
    public boolean needsConnection() {
        return false;
    }

}
