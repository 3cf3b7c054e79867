/*
 * Records every change that is an AbstractOracleChange (other than the internal and logging kinds)
 * or a RawSQLChange in the changelog actions table as Liquibase runs or rolls back change sets.
 * willRun inserts a row built from the change's own SQL by ActionLogTableManager. The later hooks
 * set the status column of the newest row for the change set id. Every write goes through doUpdate
 * on the jdbc executor, and any database error is logged and rethrown unchecked. The two failure
 * hooks also commit after writing their status.
 */
package oracle.dbtools.raptor.liquibase.changelog.visitor;

import java.util.logging.Level;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.change.core.RawSQLChange;
import liquibase.changelog.ChangeSet;
import liquibase.changelog.DatabaseChangeLog;
import liquibase.changelog.visitor.ChangeLogSyncListener;
import liquibase.changelog.visitor.DefaultChangeExecListener;
import liquibase.database.Database;
import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.sqlgenerator.SqlGeneratorFactory;
import liquibase.statement.SqlStatement;

import oracle.dbtools.raptor.liquibase.actionlogging.ActionLogTableManager;
import oracle.dbtools.raptor.liquibase.ext.ora.change.AbstractOracleChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateInternalSxmlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.DropInternalSxmlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.LogOracleActionChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.LogOracleSyncChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunInternalScriptChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.LogOracleActionStatement;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.util.Logger;

/*
 * Oracle Extension to  change log listener to catch before and after run
 */
public class OracleChangeExecListener extends DefaultChangeExecListener implements ChangeLogSyncListener {

    public OracleChangeExecListener() {
        super();
    }

    /**
     * Before a rollback, sets the newest action row of each qualifying change in the set to
     * WILL_RB; a row already marked FAILED is left unchanged by the update's where clause.
     */
    @Override
    public void willRollback(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        super.willRollback(changeSet, databaseChangeLog, database);
        for (Change change : changeSet.getChanges()) {
            // RawSQLChange is listed in shouldNotLog, so it passes only through the second test;
            // the same condition guards every hook and both statement builders.
            if (((change instanceof AbstractOracleChange) && !shouldNotLog(change)) || (change instanceof RawSQLChange)) {
                try {
                    doUpdate(getUpdateChange(change, database, "WILL_RB"), database);
                } catch (DatabaseException e) {
                    LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
                    // The listener methods declare no checked exceptions, so the root cause is
                    // wrapped unchecked and propagates out of the hook to the caller.
                    throw new RuntimeException(LbUtils.getRoot(e));
                }
            }
        }
    }

    /**
     * After a rollback completes, the same newest row per change moves to ROLLED_BACK.
     */
    @Override
    public void rolledBack(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        super.rolledBack(changeSet, databaseChangeLog, database);
        for (Change change : changeSet.getChanges()) {
            if (((change instanceof AbstractOracleChange) && !shouldNotLog(change)) || (change instanceof RawSQLChange)) {
                try {
                    doUpdate(getUpdateChange(change, database, "ROLLED_BACK"), database);
                } catch (DatabaseException e) {
                    LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
                    throw new RuntimeException(LbUtils.getRoot(e));
                }

            }
        }
    }

    /**
     * Called once per change, before it executes, and inserts the action row that every later
     * status update targets; the updates only match an id that already has rows.
     */
    @Override
    public void willRun(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
        super.willRun(change, changeSet, changeLog, database);
        if (((change instanceof AbstractOracleChange) && !shouldNotLog(change)) || (change instanceof RawSQLChange)) {
            try {
                doUpdate(getCreateChange(change, database), database);
            } catch (DatabaseException e) {
                LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
                throw new RuntimeException(LbUtils.getRoot(e));
            }
        }
    }

    /**
     * Once the change has executed, its newest row becomes RAN.
     */
    @Override
    public void ran(Change change, ChangeSet changeSet, DatabaseChangeLog changeLog, Database database) {
        super.ran(change, changeSet, changeLog, database);
        if (((change instanceof AbstractOracleChange) && !shouldNotLog(change)) || (change instanceof RawSQLChange)) {
            try {
                doUpdate(getUpdateChange(change, database, "RAN"), database);
            } catch (DatabaseException e) {
                LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
                throw new RuntimeException(LbUtils.getRoot(e));
            }
        }
    }

    /**
     * On failure the whole set is walked, not just the failing change, so every qualifying change
     * in it is marked FAILED; after that, the status != 'FAILED' filter stops later updates from
     * overwriting those rows.
     */
    @Override
    public void runFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception exception) {
        super.runFailed(changeSet, databaseChangeLog, database, exception);
        for (Change change : changeSet.getChanges()) {
            if (((change instanceof AbstractOracleChange) && !shouldNotLog(change)) || (change instanceof RawSQLChange)) {
                try {
                    doUpdate(getUpdateChange(change, database, "FAILED"), database);
                } catch (DatabaseException e) {
                    LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e));
                    throw new RuntimeException(LbUtils.getRoot(e));
                }
            }
        }
        // Commits on the connection held by the current command so the FAILED status written above
        // is committed even though the change set did not complete.
        try {
            LbUtils.getCommand().getDb().commit();
        } catch (Exception e) {
            LbUtils.log(OracleChangeExecListener.class, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks each qualifying change RB_FAILED, then commits in the same way as runFailed; rows
     * already FAILED keep that status.
     */
    @Override
    public void rollbackFailed(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database, Exception e) {
        super.rollbackFailed(changeSet, databaseChangeLog, database, e);
        for (Change change : changeSet.getChanges()) {
            if (((change instanceof AbstractOracleChange) && !shouldNotLog(change)) || (change instanceof RawSQLChange)) {
                try {
                    doUpdate(getUpdateChange(change, database, "RB_FAILED"), database);
                } catch (DatabaseException e1) {
                    LbUtils.log(OracleChangeExecListener.class, LbUtils.getRoot(e1));
                    throw new RuntimeException(LbUtils.getRoot(e1));
                }
            }

        }
        try {
            LbUtils.getCommand().getDb().commit();
        } catch (Exception e1) {
            LbUtils.log(OracleChangeExecListener.class, e1);
            throw new RuntimeException(e1);
        }
    }

    /**
     * Changes marked as ran without executing get no action row.
     */
    @Override
    public void markedRan(ChangeSet changeSet, DatabaseChangeLog databaseChangeLog, Database database) {
        super.markedRan(changeSet, databaseChangeLog, database);
    }


    /**
     * Builds the insert for the actions table: raw SQL is logged as written, while an Oracle
     * change is logged with the SQL Liquibase would generate for it.
     */
    private SqlStatement getCreateChange(Change change, Database database) throws DatabaseException {
        if (change instanceof RawSQLChange) {
            ActionLogTableManager tm = new ActionLogTableManager(database);
            String sql = ((RawSQLChange) change).getSql();
            String actionLogging = tm.getActionLogSql((RawSQLChange) change, sql);
            LogOracleActionStatement log = new LogOracleActionStatement();
            log.setSource(actionLogging);
            log.setSourceType("STRING");
            return log;
        }
        if ((change instanceof AbstractOracleChange) && !shouldNotLog(change)) {
            ActionLogTableManager tm = new ActionLogTableManager(database);
            // Only the first generated statement, and below only its first SQL string, is logged;
            // any further statements of the change are not recorded.
            SqlStatement statement = change.generateStatements(database)[0];
            String sql;
            try {
                sql = SqlGeneratorFactory.getInstance().generateSql(statement, database)[0].toSql();
            } catch (Exception e) {
                // Generation errors of any type are rethrown as DatabaseException so the hooks'
                // handler catches them.
                throw new DatabaseException("Unable to determine SQL for logging, Please verify your search path is correct.", e);
            }
            String actionLogging = tm.getActionLogSql(statement, sql);
            LogOracleActionStatement log = new LogOracleActionStatement();
            log.setSource(actionLogging);
            log.setSourceType("STRING");

            return log;
        }
        // Callers filter with the same condition first, so null is reached only by an unexpected
        // change type, and doUpdate then raises an error.
        return null;
    }

    /**
     * True for the internal and logging change types and for RawSQLChange; these are not treated
     * as ordinary Oracle changes.
     */
    private boolean shouldNotLog(Change change) {
        return change instanceof CreateInternalSxmlChange || change instanceof RunInternalScriptChange || change instanceof DropInternalSxmlChange
                || change instanceof LogOracleSyncChange || change instanceof LogOracleActionChange || change instanceof RawSQLChange;
    }


    private void doUpdate(SqlStatement statement, Database database) throws DatabaseException {
        if (statement == null) {
            throw new RuntimeException("No logging statement, log a bug!");
        }
        try {
            // Uses the jdbc executor registered for this database in the current Scope, so the
            // logging statements run on the same database Liquibase is working on.
            Executor exec = Scope.getCurrentScope().getSingleton(ExecutorService.class).getExecutor("jdbc", database);
            exec.execute(statement);
        } catch (LiquibaseException e) {
            Logger.log(OracleChangeExecListener.class, Level.SEVERE, "Unable to modify databasechangelog_actions table ", e);// rethrow
            throw e;
        }
    }

    /**
     * Builds an update that sets the status of the newest action row for the change's change set
     * id; other changes return null.
     */
    private SqlStatement getUpdateChange(Change change, Database database, String status) {
        if (((change instanceof AbstractOracleChange) && !shouldNotLog(change)) || (change instanceof RawSQLChange)) {
            // quotes in the change set id are doubled for the SQL literal
            String id = String.valueOf(change.getChangeSet().getId()).replace("'", "''");
            // The subquery picks the highest sequence for the id, so only the latest attempt is
            // updated; e.g. with rows at sequence 1 and 2 for id 'x', only sequence 2 changes, and
            // only if its status is not FAILED.
            String sql = "update " + LbUtils.getLiquibaseSchema(database) + ".%DATABASECHANGELOG%_ACTIONS " + "set status = '" + status + "' where id = '" + id
                    + "' and status != 'FAILED' " + " and sequence = (select max(sequence) from " + LbUtils.getLiquibaseSchema(database) + ".%DATABASECHANGELOG%_ACTIONS " + "where id = '"
                    + id + "')";
            // With schema ABC and table name DATABASECHANGELOG, the target becomes
            // ABC.DATABASECHANGELOG_ACTIONS; with an empty schema the leading dot goes too, giving
            // DATABASECHANGELOG_ACTIONS.
            if (null != LbUtils.getLiquibaseSchema(database) && !LbUtils.getLiquibaseSchema(database).isEmpty()) {
                sql = sql.replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
            } else {
                sql = sql.replaceAll(".%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
            }
            LogOracleActionStatement log = new LogOracleActionStatement();
            log.setSource(sql);
            log.setSourceType("STRING");
            return log;
        } else {
            return null;
        }
    }



}
