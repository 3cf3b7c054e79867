/*
 * Runs Liquibase statements and changes on the JDBC connection, and sends Oracle-specific
 * statements, and raw SQL when the engine parameter is SQLCL, through the script-runner query path
 * instead of the stock JdbcExecutor. The Change overloads generate statements and pass each one to
 * execute(SqlStatement, List). That method picks a handler by statement type and reports the SQL
 * output. On failure it records the error, may roll back the change through the action log, tells
 * the listener, then stops or continues according to failonerror or continueOnError. The script
 * context's output stream is flushed after each step so output appears in order.
 */
package oracle.dbtools.raptor.liquibase.executor.jvm;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.changelog.ChangeSet;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.jvm.JdbcExecutor;
import liquibase.sql.visitor.SqlVisitor;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;
import liquibase.statement.core.RawSqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.changelog.visitor.OracleChangeExecListener;
import oracle.dbtools.raptor.liquibase.exception.InternalSqlException;
import oracle.dbtools.raptor.liquibase.exception.RollbackSqlException;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractCommonPlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.CreateInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropCommentStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.DropInternalSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleActionStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleSyncStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunInternalScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOrdsScriptStatement;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

/**
 * Liquibase executor that keeps the stock JDBC behaviour for ordinary statements and adds the
 * Oracle and SQLcl handling below.
 */
public class SqlClExecutor extends JdbcExecutor {
    /**
     * Read once per instance: "YES" only when the SKIP_ROLLBACK parameter is exactly "ON"
     * (case-sensitive), otherwise "NO". Changing the parameter later does not affect an executor
     * that already exists.
     */
    private final String SQLCL_SKIP_RB = "ON".equals(LbUtils.getParameter("SKIP_ROLLBACK")) ? "YES" : "NO"; // if
                                                                                                           // skip_rollback
                                                                                                           // is set
                                                                                                           // skip the
                                                                                                           // rollback
                                                                                                           // attempt
    OracleChangeExecListener listener = new OracleChangeExecListener();

    /**
     * Uses the same name as the stock JDBC executor, so together with the higher priority below it
     * competes for the same "jdbc" slot.
     */
    @Override
    public String getName() {
        return "jdbc";
    }

    @Override
    public int getPriority() {
        // Five above the parent's priority, so this executor ranks ahead of the plain
        // JdbcExecutor.
        return super.getPriority() + 5;
    }

    @Override
    public void execute(SqlStatement sql) throws DatabaseException {
        // Non-Oracle statements, raw SQL included, go straight to the parent with an empty visitor
        // list and skip the schema rewriting done in the two-argument overload. Oracle statements
        // use that overload.
        if (!(sql instanceof AbstractOracleStatement)) {
            super.execute(sql, new ArrayList<>());
        } else {
            execute(sql, new ArrayList<>());
        }
    }

    /**
     * similar to execute sql in SQLCLEXEC except this method executes the sql
     * resulting from applying the visitors to the statement
     * 
     * @param stmt         - AbstractOracleStatement to execute
     * @param sqlVisitors  - List of SqlVisitors for running
     * @throws DatabaseException - thrown if unable to execute sql
     */
    @Override
    public void execute(SqlStatement stmt, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        // False when the engine parameter is unset. Otherwise it is true only for "SQLCL", in any
        // letter case.
        boolean useSqlcl = LbUtils.getParameter("engine") != null
                && LbUtils.getParameter("engine").equalsIgnoreCase("SQLCL");
        boolean isRaw = stmt instanceof RawSqlStatement;
        boolean isOrcl = stmt instanceof AbstractOracleStatement;
        // Chooses the parent path for statements that are neither Oracle nor raw, and for raw SQL
        // when the engine is not SQLCL. An AbstractOracleStatement always takes the SQLcl path
        // below, whatever the engine setting.
        if ((!isOrcl && !isRaw) || (isRaw && !useSqlcl)) {
            if (isRaw) {
                String sql = ((RawSqlStatement) stmt).getSql();
                String schema;
                try {
                    // If the schema cannot be read, null is passed to replaceUserSchema instead of
                    // failing the statement.
                    schema = LbUtils.getContext().getCurrentConnection().getSchema();
                } catch (Exception e) {
                    schema = null;
                }
                sql = LbUtils.replaceUserSchema(sql, schema);
                // The rewritten text is wrapped in a new RawSqlStatement, because the parent
                // executes a statement rather than a string.
                super.execute(new RawSqlStatement(sql),sqlVisitors);
            } else {
                super.execute(stmt, sqlVisitors);
            }
            flushBuffer();
            return;
        }
        String result = null;
        Logger.info(SqlClExecutor.class, "Executing with the 'SqlCl-jdbc' executor");
        // Visitors are applied to the generated SQL first. Each resulting string is then run on
        // its own, so one statement can produce several runs.
        String[] sqls = applyVisitors(stmt, sqlVisitors);

        if (null != sqls) {
            for (String sSql : sqls) {
                if (null != sSql && !sSql.isEmpty()) {
                    // Cleared for each string, so an error message never carries the output of an
                    // earlier string.
                    result = null; // the output of this statement only
                    Logger.info(SqlClExecutor.class, "Executing sql \n" + sSql);
                    try {
                        // Internal bookkeeping statements run with substitution scanning on, and
                        // their output is not reported. Their failures become
                        // InternalSqlException, which the handler at 266 turns into a
                        // DatabaseException without attempting rollback or checking failonerror.
                        if ((stmt instanceof LogOracleActionStatement) || (stmt instanceof LogOracleSyncStatement)
                        || (stmt instanceof CreateInternalSxmlStatement) || (stmt instanceof RunInternalScriptStatement)
                        || (stmt instanceof DropInternalSxmlStatement)) {
                            try {
                                result = QueryUtils.runSqlReturnResult(sSql,
                                        (((JdbcConnection) database.getConnection()).getUnderlyingConnection()), true);
                            } catch (Exception e) {
                                if (result != null && !result.isEmpty()) {
                                    throw new InternalSqlException(result);
                                } else {
                                    throw new InternalSqlException(LbUtils.getRoot(e).getMessage());
                                }
                            }
                        } else if ((stmt instanceof RollbackOraclePlSqlStatement) || (stmt instanceof RollbackOracleSxmlStatement)) {
                            try {
                                result = QueryUtils.runSqlReturnResult(sSql,
                                        (((JdbcConnection) database.getConnection()).getUnderlyingConnection()), true);
                            LbUtils.report(result);
                            } catch (Exception e) {
                            if (result != null && !result.isEmpty()) {
                                throw new RollbackSqlException(result);
                            } else {
                                throw new RollbackSqlException(LbUtils.getRoot(e).getMessage());
                            }
                            }
                        } else if (stmt instanceof DropCommentStatement) {
                            try {
                                result = QueryUtils.runSqlReturnResult(sSql,
                                        (((JdbcConnection) database.getConnection()).getUnderlyingConnection()), true);
                            // The output is reported with every "created" replaced by "dropped"
                            // before it is shown.
                            LbUtils.report(result.replaceAll("created", "dropped"));
                            } catch (Exception e) {
                                if (result != null && !result.isEmpty()) {
                                    throw new DatabaseException(result);
                                } else {
                                    throw new DatabaseException(LbUtils.getRoot(e).getLocalizedMessage());
                                }
                            }
                        } else {
                            // In SQLCL engine mode each raw SQL string gets its user schema
                            // substituted here, as the parent path does at 99.
                            if (stmt instanceof RawSqlStatement) {
                                String schema;
                                try {
                                    schema = LbUtils.getContext().getCurrentConnection().getSchema();
                                } catch (Exception e) {
                                    schema = null;
                                }
                                sSql = LbUtils.replaceUserSchema(sSql, schema);
                            }
                            Path cwd = null;
                            ScriptRunnerContext ctx = LbUtils.getContext();
                            // Thrown inside the outer try, so a missing context is handled like
                            // any failed SQL: the error is recorded and the failonerror logic
                            // applies.
                            if (ctx == null) {
                                throw new DatabaseException("context can not be null at this point");
                            }
                            if (stmt instanceof RunApexScriptStatement || stmt instanceof RunOrdsScriptStatement || stmt instanceof RunOracleScriptStatement) {
                                // scripts may depend on the current working directory, so it is
                                // changed for the run and restored afterwards
                                cwd = Paths.get(ctx.prependCD("")).toAbsolutePath(); // get the original working dir before we change it
                                // Only the value "true", in any letter case, moves the working
                                // directory to the changelog's parent folder. Otherwise the script
                                // runs in the current directory.
                                if ("true".equalsIgnoreCase(((AbstractOracleStatement) stmt).getRelativeToChangelogFile())) {
                                    String cdDir = LbFileUtils.getSourceResourceParent((AbstractOracleStatement) stmt);
                                    LbFileUtils.setCWD(cdDir, LbUtils.getContext());
                                }
                            }
                            // APEX scripts always run with scanning on. Every other statement
                            // follows the context's current scan setting.
                            boolean scan = stmt instanceof RunApexScriptStatement ? true : ctx.getScanOn();
                            try {
                                result = QueryUtils.runSqlReturnResult(sSql,
                                        (((JdbcConnection) database.getConnection()).getUnderlyingConnection()), scan);
                        LbUtils.report(result);
                            } catch (Exception e) {
                                // The directory is restored before the exception leaves this
                                // block, because the restore at 193 is skipped on failure.
                                if (cwd != null) {
                                    LbFileUtils.setCWD(cwd.toString(), LbUtils.getContext());
                                }
                                if (result != null && !result.isEmpty()) {
                                    throw new DatabaseException(result);
                                } else {
                                    throw new DatabaseException(LbUtils.getRoot(e).getMessage());
                                }
                            }
                            if (cwd != null) {
                                LbFileUtils.setCWD(cwd.toString(), LbUtils.getContext());
                            }
                        }
                        // Reached only on success. Each failure path flushes output on its own.
                        flushBuffer();
                    } catch (DatabaseException e) { // failures of the executed sql end up here,
                                                    // wrapped as DatabaseExceptions
                        String fileName;
                        // Raw SQL has no change, so a fixed label stands in for its changelog name
                        // in the error record.
                        if (stmt instanceof RawSqlStatement) {
                            fileName = "FormattedSql";
                        } else {
                            fileName = ((AbstractOracleStatement) stmt).getChange().getChangeSet().getChangeLog()
                                    .toString();
                        }
                        String message = e.getLocalizedMessage();

                        // When the changelog name is null, the root exception's class name is used
                        // as the key for the error.
                        LbUtils.addError(Objects.requireNonNullElse(fileName, LbUtils.getRoot(e).getClass().toString()),
                                LbUtils.getRoot(e));
                        // Rollback is attempted only when skipping is off and the statement is not
                        // raw SQL. Any exception from rollbackChange is discarded, including the
                        // ones it throws on purpose for scripts, so the failure handling below
                        // still runs.
                        if (("NO".equals(SQLCL_SKIP_RB) || SQLCL_SKIP_RB.isEmpty()) && !(stmt instanceof RawSqlStatement)) {
                            try {
                                LbUtils.report("Migration failed : " + message);
                                if (stmt instanceof AbstractOracleStatement)
                                    rollbackChange((AbstractOracleStatement) stmt);
                            } catch (Exception ex) {
                            }
                        } else {
                            if (stmt instanceof RawSqlStatement) {
                                LbUtils.report("Migration failed : " + message + "\nNo Rollback for formatted sql change type\n");
                            } else {
                                LbUtils.report("Migration failed : " + message + "\nSkipping rollback due to setting SQLCL_SKIP_RB.\n");
                            }
                        }
                        // Rolls back uncommitted work on this executor's database, after any
                        // change-level rollback has run.
                        database.rollback();

                        // checking failonerror
                        AbstractOracleStatement aoStmt = null;
                        if (stmt instanceof AbstractOracleStatement) {
                            aoStmt = (AbstractOracleStatement) stmt;
                            // The failure is reported to the listener with the command's database.
                            // That database is committed straight after the notification.
                            listener.runFailed(aoStmt.getChange().getChangeSet(),
                                    aoStmt.getChange().getChangeSet().getChangeLog(),
                                    LbUtils.getCommand().getDb(), e);
                            LbUtils.getCommand().getDb().commit();
                            // The statement's change is cast to AbstractOracleChange, so any other
                            // change type would fail here with a ClassCastException.
                            AbstractOracleChange change = (AbstractOracleChange) aoStmt.getChange();
                            // Three outcomes: failonerror TRUE stops the run, FALSE reports and
                            // moves on to the next SQL string, and a null flag, change or
                            // changeset stops the run because the state cannot be known.
                            if (change != null &&
                                    change.getChangeSet() != null &&
                                    change.getChangeSet().getFailOnError() != null &&
                                    change.getChangeSet().getFailOnError()
                            ) {
                                // stop execution
                                throw new DatabaseException("Error occured and failonerror set to true, stopping execution.", e);
                            } else if (change != null &&
                                    change.getChangeSet() != null &&
                                    change.getChangeSet().getFailOnError() != null &&
                                    !change.getChangeSet().getFailOnError()
                            ) {
                                LbUtils.report("failonerror set to false, continuing execution");
                            } else {
                                throw new DatabaseException("Can not determine failonerror state, unable to continue.", e);
                            }
                        } else {
                            // checking oncontinueonerror
                            if (!(stmt.continueOnError())) {
                                // stop execution
                                throw new DatabaseException(
                                        "Error occured and continueonerror set to false, stopping execution.", e);
                            } else {
                                LbUtils.report("continueonerror set to true, continuing execution");
                            }
                        }
                        // Reached only when execution continues, so the continue message is shown
                        // before the next string runs.
                        flushBuffer();
                    } catch (InternalSqlException | RollbackSqlException e) { // rethrow internal and rollback sql exceptions
                                                                              // as DatabaseExceptions
                        flushBuffer();
                        // Only the root cause message is kept. Error recording, rollback and the
                        // failonerror checks are skipped for these failures.
                        throw new DatabaseException(LbUtils.getRoot(e).getLocalizedMessage());
                    }
                } else {
                    // A null or empty string in the array only produces this message. Any
                    // remaining strings still run.
                    LbUtils.report("No SQL to execute, nothing to do." + System.lineSeparator());
                    flushBuffer();
                }
            }
        } else {
            // The same message is shown when visitor application returns no array at all.
            LbUtils.report("No SQL to execute, nothing to do." + System.lineSeparator());
            flushBuffer();
        }
    }

    /**
     * Returns the default schema name, or if that is unset the connection's user name, but only
     * when the output-default-schema option is true. Otherwise it returns null. The option's value
     * is unboxed, so it must not be null.
     */
    private String getUserName() {
        String desn = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        boolean ouds = (Boolean) LbUtils.getCommand().getParsedCommand()
                .getOptionValue(LBOptions.Options.OUTPUT_DEFAULT_SCHEMA);
        if (ouds) {
            if (null != desn) {
                return desn;
            } else {
                return LbUtils.getCommand().getConn().getConnectionUserName();
            }
        }
        return null;
    }

    /**
     * routes to execute(Statement) on all statements for a change
     *
     */
    @Override
    public void execute(Change change) throws DatabaseException {
        // Non-Oracle changes run entirely through the parent, followed by a flush.
        if (!(change instanceof AbstractOracleChange)) {
            super.execute(change);
            flushBuffer();
            return;
        }
        execute(change, new ArrayList<>());
    }

    /**
     * routes to execute(Statement) on all statements for a change
     *
     */
    @Override
    public void execute(Change change, List<SqlVisitor> sqlVisitors) throws DatabaseException {
        // Oracle changes are expanded here so that each statement goes through this class's own
        // statement handling.
        if (!(change instanceof AbstractOracleChange)) {
            super.execute(change, sqlVisitors);
            flushBuffer();
            return;
        }

        // A change that generates no statement array does nothing and reports nothing.
        SqlStatement[] sqlStatements = change.generateStatements(database);
        if (sqlStatements == null) {
            return;
        }
        for (SqlStatement statement : sqlStatements) {
            // A statement is skipped only when it is marked skip-on-unsupported and the generator
            // factory does not support it for this database.
            if ((!statement.skipOnUnsupported()) || (SqlGeneratorFactory.getInstance().supports(statement, database))) {
                Scope.getCurrentScope().getLog(getClass()).fine("Executing Statement: " + statement);

                try {
                    execute(statement, sqlVisitors);
                } catch (DatabaseException e) {
                    // The changeset is marked FAILED with the root message before deciding whether
                    // to continue, so the status is recorded either way.
                    if (change.getChangeSet() != null) {
                        change.getChangeSet().setExecType(ChangeSet.ExecType.FAILED);
                        change.getChangeSet().setErrorMsg(LbUtils.getRoot(e).getLocalizedMessage());
                    }
                    // With continueOnError set, the failure is logged and reported, and the loop
                    // moves on to the next generated statement.
                    if (statement.continueOnError()) {
                        Scope.getCurrentScope().getLog(getClass())
                                .warning("Error executing statement '" + statement + "', but continuing", e);
                        LbUtils.report("ContinueOnError set to true, processesing will continue.");
                        flushBuffer();
                    } else {
                        // If the root cause is itself a DatabaseException, the original exception
                        // is rethrown unchanged. Otherwise the root cause is wrapped, dropping the
                        // intermediate layers.
                        if (LbUtils.getRoot(e) instanceof DatabaseException) {
                            flushBuffer();
                            throw e;
                        } else {
                            flushBuffer();
                            throw new DatabaseException(LbUtils.getRoot(e));
                        }
                    }
                }
                flushBuffer();
            }
        }
    }

    /**
     * Flushes the script context's output stream when there is one. An IOException is only logged,
     * so a flush problem never fails a migration.
     */
    private void flushBuffer() {
        try {
            if (LbUtils.getContext() != null && LbUtils.getContext().getOutputStream() != null) {
                LbUtils.getContext().getOutputStream().flush();
            }
        } catch (IOException e) {
            Logger.severe(this.getClass(), e.getMessage());
        }
    }

    /**
     * Scripts and internal statements cannot be undone. They report or log and then throw, and the
     * caller at 211 discards that exception. Other statements are restored from the object stored
     * in the action log.
     */
    private void rollbackChange(AbstractOracleStatement stmt) throws DatabaseException {
        if (stmt instanceof RunOracleScriptStatement) {
            LbUtils.report("Unable to rollback Scripts automatically, taking no action.");
            throw new DatabaseException("Unable to rollback Scripts automatically, taking no action.");
        } else if (stmt instanceof RunApexScriptStatement) {
            LbUtils.report("Unable to rollback Scripts automatically, taking no action.");
            throw new DatabaseException("Unable to rollback Scripts automatically, taking no action.");
        } else if (stmt instanceof RunOrdsScriptStatement) {
            LbUtils.report("Unable to rollback Scripts automatically, taking no action.");
            throw new DatabaseException("Unable to rollback Scripts automatically, taking no action.");
        } else if (stmt instanceof LogOracleActionStatement || stmt instanceof LogOracleSyncStatement
                || stmt instanceof CreateInternalSxmlStatement || stmt instanceof RunInternalScriptStatement
                || stmt instanceof DropInternalSxmlStatement) {
            Logger.warn(SqlClExecutor.class, "Error occured running internal sql.");
            Logger.warn(SqlClExecutor.class, stmt.getSource());
            throw new DatabaseException("Error occured running internal sql can not continue.");

        } else {
            LbUtils.report("\nRolling back changeset.\n");
            try {
                ActionLogTableManager tm = new ActionLogTableManager(database);
                // Looks up the object text stored in the action log under the statement's id,
                // author and file. That text replaces the statement's source and becomes what the
                // rollback statement re-applies.
                String origObject = tm.getActionFromActionLog(stmt.getId(), stmt.getAuthor(), stmt.getFile());
                stmt.setSource(origObject);
                // PL/SQL statements get a PL/SQL rollback. Every other statement gets the SXML
                // rollback.
                if (stmt instanceof AbstractCommonPlSqlStatement) {
                    execute(new RollbackOraclePlSqlStatement(stmt), null);
                } else {// export xml statement
                    execute(new RollbackOracleSxmlStatement(stmt), null);
                }
            } catch (IOException | SQLException | DatabaseException e) {
                // Any lookup or rollback failure becomes one generic message, and the original
                // cause is not attached.
                throw new DatabaseException("Migration failed and continue on error is set to false");
            }
            // Reported only when the rollback statement ran without throwing.
            LbUtils.report("Rollback completed successfully.\n");
        }
    }

}
