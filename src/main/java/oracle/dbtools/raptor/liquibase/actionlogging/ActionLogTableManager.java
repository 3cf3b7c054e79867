/*
 * Keeps an action log for the Liquibase changelog table: a companion table with the _ACTIONS
 * suffix, a trigger that numbers its rows, a primary key and a _DETAILS view that joins the log to
 * the changelog. Construction resolves the schema and builds the DDL and definition sources into
 * reusable change objects. It then calls createUpdateLogTable, which creates or upgrades those
 * objects unless the table already has its eight columns. Callers ask getActionLogSql for a PL/SQL
 * block that inserts a log row for a change or statement, or for a delete that drops the newest
 * row on rollback. getActionFromActionLog reads stored SXML back for one change set, and the base
 * table name fixed at construction is put into every statement the class builds or loads.
 */
package oracle.dbtools.raptor.liquibase.actionlogging;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import liquibase.Scope;
import liquibase.change.core.RawSQLChange;
import liquibase.changelog.ChangeLogHistoryServiceFactory;
import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.statement.SqlStatement;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.ext.ora.change.CreateInternalSxmlChange;
import oracle.dbtools.raptor.liquibase.ext.ora.change.RunInternalScriptChange;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOraclePlSqlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RollbackOracleSxmlStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOrdsScriptStatement;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;

public class ActionLogTableManager {

    private static final String LogActionSuccessMessage = "Action logged sucessfully.";
    final String schema;    // schema name for logging info

    /**
     * SXML definition of the log table, filled in by the constructor; it is executed first in
     * createUpdateLogTable so that every later step finds the table and its columns.
     */
    private final CreateInternalSxmlChange CreateorUpdateLogTableChange =
            new CreateInternalSxmlChange();

    /**
     * Script that creates the trigger numbering log rows; it is supplied as a plain string, unlike
     * the table and view, which are SXML definitions.
     */
    private final RunInternalScriptChange CreateorUpdateLogTableTriggerChange =
            new RunInternalScriptChange();

    /**
     * Shared by the three upgrade statements; its source is reassigned before each execute, so
     * those steps must stay sequential and in their current order.
     */
    private final RunInternalScriptChange UpdateLogDataChange =
            new RunInternalScriptChange();

    /**
     * Adds the four-column primary key; it runs after the upgrade backfill so that AUTHOR and
     * FILENAME already hold values.
     */
    private final RunInternalScriptChange CreatePkChange =
            new RunInternalScriptChange();

    /**
     * SXML definition of the _DETAILS view, built by getLogViewsource.
     */
    private final CreateInternalSxmlChange CreateorUpdateLogViewChange =
            new CreateInternalSxmlChange();

    /**
     * Changelog table name taken from the Database; each object name here is derived from it by
     * appending _ACTIONS, _TRG, _DETAILS or _PK.
     */
    private final String baseName;
    private final Database database;
    /**
     * Prefixed to every generated logging block so the block can be recognised in written scripts.
     */
    private final String addLogRecordComment;
    /**
     * Upgrade statements, executed only when an existing log table with a column count other than
     * eight is found.
     */
    private String MergeSqlv1;
    private String MergeSqlv2a;
    private String MergeSqlv2b;
    /**
     * Set once the table is seen with its final eight columns; after that createUpdateLogTable
     * returns at once for the life of this instance, so the catalog query is repeated only until
     * the layout is confirmed.
     */
    private boolean skip = false;

    public ActionLogTableManager(Database database) throws DatabaseException {
        this.database = database;
        this.baseName = database.getDatabaseChangeLogTableName();
        // Must be assigned before the trigger and view sources are built below, because both
        // helpers read this.schema.
        this.schema = getLiquibaseSchema(database);
        this.addLogRecordComment = "-- Logging Oracle Liquibase Extension actions to " +
                this.schema + "." + this.baseName + "_ACTIONS";

        // Backfills AUTHOR and FILENAME from the changelog row with the same ID into log rows
        // where either value is null; rows that already have both are left alone.
        this.MergeSqlv1 = "MERGE INTO " + this.schema + "." + this.baseName + "_ACTIONS tt USING " +this.schema + "." + this.baseName + " st ON ( tt.id = st.id )\r\n" +
                "WHEN MATCHED THEN UPDATE SET tt.author = st.author,tt.filename = st.filename where tt.author is null or tt.filename is null;";

        // Marks a row SKIPPED when its SQL is null or starts with '--skipped', which is exactly
        // nine characters long, hence the SUBSTR length of 9; the next statement marks rows with
        // other SQL text as RAN.
        this.MergeSqlv2a = "update " + this.schema + "." + this.baseName + "_ACTIONS SET status = 'SKIPPED' where sql is null or DBMS_LOB.SUBSTR(sql,9) = '--skipped';";
        this.MergeSqlv2b = "update " + this.schema + "." + this.baseName + "_ACTIONS SET status = 'RAN' where sql is not null and  DBMS_LOB.SUBSTR(sql,9) != '--skipped';";

        String LogTriggerSource = getLogTriggerSource();
        String LogViewsource =  getLogViewsource();

        // Eight columns are listed here, matching the count that createUpdateLogTable treats as
        // the final layout; %DATABASECHANGELOG% and %PHYSICAL_PROPERTIES% are placeholders filled
        // below.
        String LogTableSource = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?><TABLE xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\r\n";
        LogTableSource += "   <SCHEMA>"+ this.schema +"</SCHEMA>\n";
        LogTableSource += "   <NAME>%DATABASECHANGELOG%_ACTIONS</NAME>\r\n" +
                "   <RELATIONAL_TABLE>\r\n" +
                "      <COL_LIST>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>ID</NAME>\r\n" +
                "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" +
                "            <LENGTH>255</LENGTH>\r\n" +
                "            <NOT_NULL/>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>SEQUENCE</NAME>\r\n" +
                "            <DATATYPE>NUMBER</DATATYPE>\r\n" +
                "            <NOT_NULL/>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>SQL</NAME>\r\n" +
                "            <DATATYPE>CLOB</DATATYPE>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>SXML</NAME>\r\n" +
                "            <DATATYPE>CLOB</DATATYPE>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>AUTHOR</NAME>\r\n" +
                "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" +
                "            <LENGTH>255</LENGTH>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>FILENAME</NAME>\r\n" +
                "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" +
                "            <LENGTH>255</LENGTH>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>DEPLOYMENT_ID</NAME>\r\n" +
                "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" +
                "            <LENGTH>10</LENGTH>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "         <COL_LIST_ITEM>\r\n" +
                "            <NAME>STATUS</NAME>\r\n" +
                "            <DATATYPE>VARCHAR2</DATATYPE>\r\n" +
                "            <LENGTH>20</LENGTH>\r\n" +
                "         </COL_LIST_ITEM>\r\n" +
                "      </COL_LIST>\r\n" +
                "      %PHYSICAL_PROPERTIES%" +
                "   </RELATIONAL_TABLE>\r\n" +
                "</TABLE>";

        // For example a base name of DATABASECHANGELOG yields the table name
        // DATABASECHANGELOG_ACTIONS.
        LogTableSource = LogTableSource.replaceAll("%DATABASECHANGELOG%", this.baseName);

        // The trigger makes SEQUENCE unique within each id/author/filename triple, so repeated
        // runs of one change set add new rows instead of clashing on this key.
        String PkSql = "ALTER TABLE " + this.schema +".%DATABASECHANGELOG%_ACTIONS ADD  CONSTRAINT %DATABASECHANGELOG%_ACTIONS_PK PRIMARY KEY (id,author,filename,sequence);";
        PkSql = PkSql.replaceAll("%DATABASECHANGELOG%", this.baseName);

        // Used only when a Liquibase tablespace option is given; %TABLESPACE% is replaced by that
        // name.
        String props_ts = " <PHYSICAL_PROPERTIES>\n" +
                "    <HEAP_TABLE>\n" +
                "         <SEGMENT_ATTRIBUTES>\n" +
                "               <SEGMENT_CREATION_DEFERRED>\n" +
                "               </SEGMENT_CREATION_DEFERRED>\n" +
                "               <PCTFREE>10</PCTFREE>\n" +
                "               <PCTUSED>40</PCTUSED>\n" +
                "               <INITRANS>1</INITRANS>\n" +
                "               <MAXTRANS>255</MAXTRANS>\n" +
                "               <TABLESPACE>%TABLESPACE%</TABLESPACE>\n" +
                "               <LOGGING>Y</LOGGING>\n" +
                "       </SEGMENT_ATTRIBUTES>\n" +
                "       <COMPRESS>N</COMPRESS>\n" +
                "    </HEAP_TABLE>\n" +
                " </PHYSICAL_PROPERTIES>\n";

        // A null or empty option falls through to a plain heap table with no tablespace element,
        // so the table goes to the schema's default tablespace.
        if (null != LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME) &&
                !"".equals(LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME)))
        {
            props_ts = props_ts.replaceAll("%TABLESPACE%", Objects.requireNonNullElse((String)LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_TABLESPACE_NAME), ""));
            LogTableSource = LogTableSource.replaceAll("%PHYSICAL_PROPERTIES%", props_ts );
        }
        else { // output a standard heap table
            String props_no_ts = "      <PHYSICAL_PROPERTIES>\r\n" +
                    "         <HEAP_TABLE/>\r\n" +
                    "      </PHYSICAL_PROPERTIES>\r\n";
            LogTableSource = LogTableSource.replaceAll("%PHYSICAL_PROPERTIES%", props_no_ts);
        }

        // initialize the tablechanges
        CreateorUpdateLogTableChange.setSource(LogTableSource);
        CreateorUpdateLogTableChange.setOwnerName(this.schema);
        CreateorUpdateLogTableChange.setObjectType("TABLE");
        CreateorUpdateLogTableChange.setObjectName(this.baseName+"_ACTIONS");

        CreateorUpdateLogTableTriggerChange.setSource(LogTriggerSource);
        CreateorUpdateLogTableTriggerChange.setOwnerName(this.schema);
        CreateorUpdateLogTableTriggerChange.setSourceType("STRING");
        CreateorUpdateLogTableTriggerChange.setObjectName(this.baseName+"_TRG");

        CreateorUpdateLogViewChange.setSource(LogViewsource);
        CreateorUpdateLogViewChange.setOwnerName(this.schema);
        CreateorUpdateLogViewChange.setObjectType("VIEW");
        CreateorUpdateLogViewChange.setObjectName(this.baseName+"_DETAILS");
        CreatePkChange.setSource(PkSql);
        CreatePkChange.setOwnerName(this.schema);
        CreatePkChange.setSourceType("STRING");
        CreatePkChange.setObjectName(this.baseName+"_PK");
        // Constructing the manager therefore queries the catalog and may run DDL on the
        // connection; a DatabaseException from that call fails the construction.
        createUpdateLogTable();

    }

    /**
     * Precedence is the Liquibase schema option, then the default schema option, then the
     * connection user, with the first non-empty one winning; double quotes are removed, so
     * "\"App\"" becomes App.
     */
    private String getLiquibaseSchema(Database database) {
        String def_schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DEFAULT_SCHEMA_NAME);
        String lb_schema = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LIQUIBASE_SCHEMA_NAME);
        if (null != lb_schema && !lb_schema.isEmpty())
           {
            return lb_schema.replace("\"","");
          }
        else if (null != def_schema && !def_schema.isEmpty())
          {
             return def_schema.replace("\"","");
          }
        else {
          // In the fallback, quotes are removed only when the user name contains them.
          String usr = database.getConnection().getConnectionUserName();
          if (usr.contains("\"")) { usr = usr.replace("\"",""); }
          return usr;
        }
    }

    /**
     * The trigger sets :new.sequence to one more than the highest sequence already stored for the
     * same id, author and filename, or 0 for the first row; with rows 0 and 1 present, the next
     * insert gets 2.
     */
    private String getLogTriggerSource() {

        String LogTriggerSource = "--create log table trigger\n"+
                "CREATE OR REPLACE TRIGGER " + this.schema + ".%DATABASECHANGELOG%_ACTIONS_TRG BEFORE\r\n" +
                "    INSERT ON " + this.schema + ".%DATABASECHANGELOG%_ACTIONS\r\n" +
                "    FOR EACH ROW\r\n" +
                "DECLARE\r\n" +
                "    new_seq  NUMBER;\r\n" +
                "BEGIN\r\n" +
                "    SELECT\r\n" +
                "        nvl(MAX(sequence + 1), 0)\r\n" +
                "    INTO new_seq\r\n" +
                "    FROM\r\n" +
                "        " + this.schema + ".%DATABASECHANGELOG%_ACTIONS\r\n" +
                "    WHERE\r\n" +
                "            id = :new.id\r\n" +
                "        AND author = :new.author\r\n" +
                "        AND filename = :new.filename;\r\n" +
                "\r\n" +
                "    :new.sequence := new_seq;\r\n" +
                "END;\n" +
                "/\n" +
                "-- end trigger\n";


        // With an empty schema, the pattern ".%DATABASECHANGELOG%" also removes the dot in front
        // of each placeholder, because the regex dot matches it, which leaves unqualified names.
        if (null != this.schema && !this.schema.isEmpty()) {
            LogTriggerSource = LogTriggerSource.replaceAll("%DATABASECHANGELOG%", this.baseName);
        } else {
            LogTriggerSource = LogTriggerSource.replaceAll(".%DATABASECHANGELOG%", this.baseName);
        }
        return LogTriggerSource;
    }

    /**
     * The view pairs changelog columns (d) with log columns (da); the LEFT JOIN keeps changelog
     * rows that have no log row, with null log columns, and ORDER BY 1,7 sorts by deployment id
     * and then by date executed.
     */
    private String getLogViewsource() {

        String LogViewsource = " <VIEW xmlns=\"http://xmlns.oracle.com/ku\" version=\"1.0\">\n" ;
        LogViewsource += "   <SCHEMA>%USER_NAME%</SCHEMA>\n" ;
        LogViewsource += "   <NAME>%DATABASECHANGELOG%_DETAILS</NAME>\n" +
                "   <COL_LIST>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>DEPLOYMENT_ID</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>ID</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>AUTHOR</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>FILENAME</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>SQL</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>SXML</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>DATEEXECUTED</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>EXECTYPE</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>MD5SUM</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>DESCRIPTION</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>COMMENTS</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>LIQUIBASE</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>CONTEXTS</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "      <COL_LIST_ITEM>\n" +
                "         <NAME>LABELS</NAME>\n" +
                "      </COL_LIST_ITEM>\n" +
                "   </COL_LIST>\n" +
                "   <SUBQUERY>SELECT  da.deployment_id,    da.id,    da.author,    da.filename,  da.sql,     da.sxml,    d.dateexecuted,    d.exectype,    d.md5sum,  d.description,    d.comments,    d.liquibase,    d.contexts,    d.labels \n" +
                "FROM ";

        // The schema qualifier is added only for a non-empty schema, so the unqualified form
        // resolves against the session's schema.
        if (null != this.schema && !this.schema.isEmpty()) {
            LogViewsource += this.schema+".";
        }

        LogViewsource += "%DATABASECHANGELOG% d" +
                "   LEFT JOIN ";

        if (null != this.schema && !this.schema.isEmpty())
            LogViewsource += this.schema+".";

        LogViewsource += "%DATABASECHANGELOG%_ACTIONS da ON d.id = da.id AND d.author = da.author AND d.filename = da.filename " +
                "ORDER BY   1,7</SUBQUERY>\n</VIEW>";

        // Replaces the base name both in the view name and in the two table references of the
        // subquery.
        LogViewsource = LogViewsource.replaceAll("%DATABASECHANGELOG%", this.baseName);

        return LogViewsource;
    }

    public void createUpdateLogTable() throws DatabaseException {

        // This check makes repeat calls cheap once the final layout has been confirmed, which
        // matters because getActionFromActionLog calls this method each time.
        if (this.skip) return;

        //  create or upgrade the action log table unless it already has its final layout
        Executor exec;
        Connection con = ((JdbcConnection)this.database.getConnection()).getUnderlyingConnection();
        try {
            DBUtil dbUtil = DBUtil.getInstance(con);
            int cols = 0;
            try {
                // Counts the log table's columns in the resolved schema, with the schema escaped
                // for use in the literal; any failure, including a non-numeric result, leaves cols
                // at 0, so the table is treated as absent.
                String sql = "select count(*) from all_tab_columns where table_name='%DATABASECHANGELOG%_ACTIONS' and owner = '"+escapeLiteral(getLiquibaseSchema(this.database))+"'";
                sql = sql.replaceAll("%DATABASECHANGELOG%", this.baseName);
                cols = Integer.parseInt(dbUtil.executeReturnOneCol(sql));
            }
            catch (Exception error) {
            }

            if (8 == cols) {  // nothing to do '8' is the final number of cols in the  table
                this.skip = true;
                return;
            }


            // get main scope
            var scope = Scope.getCurrentScope();
            //  use the main scope to get the singleton for the executer service
            exec = scope.getSingleton(ExecutorService.class).getExecutor("jdbc", this.database);
            // Executed both when the table is absent (cols 0) and when it exists with another
            // column count.
            exec.execute(CreateorUpdateLogTableChange);

            // The backfill runs only when a table existed before this call, because a new table
            // has no rows to update.
            if (0 < cols) {   // merge
                // merge all action log records with database changelog
                UpdateLogDataChange.setSource(this.MergeSqlv1);
                UpdateLogDataChange.setSourceType("STRING");
                exec.execute(UpdateLogDataChange);

                // now set skipped values
                UpdateLogDataChange.setSource(this.MergeSqlv2a);
                UpdateLogDataChange.setSourceType("STRING");
                exec.execute(UpdateLogDataChange);

                UpdateLogDataChange.setSource(this.MergeSqlv2b);
                UpdateLogDataChange.setSourceType("STRING");
                exec.execute(UpdateLogDataChange);
            }
            // The primary key follows the backfill because Oracle rejects a primary key over
            // columns that still contain nulls; the trigger and view come after the table they
            // reference.
            exec.execute(CreatePkChange);
            exec.execute(CreateorUpdateLogTableTriggerChange);
            exec.execute(CreateorUpdateLogViewChange);
        }
        catch (DatabaseException e) {
            // The error is logged and then rethrown; skip stays false, so the next call repeats
            // the whole check.
            Logger.warn(ActionLogTableManager.class, e);
            throw e;
        }
    }

    public String getActionFromActionLog(String changeId, String author, String filename) throws SQLException, IOException, DatabaseException {

        StringBuilder sb;
        Connection conn = ((JdbcConnection)this.database.getConnection()).getUnderlyingConnection();
        // The SQL text comes from the named query "actionLogSxmlQuery" with the table name
        // substituted; it takes three positional parameters, bound below in the order change id,
        // author, filename.
        String actionLogSxmlQuery = QueryUtils.getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql();
        actionLogSxmlQuery = actionLogSxmlQuery.replaceAll("%DATABASECHANGELOG%", this.baseName);
        sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try  {
            // Makes sure the log table exists and has its final layout before it is queried.
            createUpdateLogTable();
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            stmt.setString(1, changeId);
            stmt.setString(2, author);
            stmt.setString(3, filename);
            rs = stmt.executeQuery();
            // Appends the SXML of each returned row in order, so no rows yields an empty string; a
            // row with null SXML makes the method return null, discarding anything already
            // appended.
            while (rs.next()) {

                Clob sxml = rs.getClob(1);
                if (null == sxml) return null;
                sb.append(LiquibaseStringUtils.clobToString(sxml));
            }
            return sb.toString();
        }
        finally {
            // The result set is closed before the statement, and close failures are swallowed so
            // they do not replace the return value or the original exception.
            try{if (null != rs)rs.close();}catch(Exception e){} //ignore
            if (null != stmt)
                try {
                    stmt.close();
                } catch (SQLException ignore) {
                }
        }
    }

    public String getActionLogSql(RawSQLChange change, String sqltorun) throws DatabaseException {

        String sqlToLog = sqltorun;
   	    StringBuilder sb = new StringBuilder();
        // The parameter is declared as RawSQLChange, so this test fails only for null.
        if (!(change instanceof RawSQLChange)) { // not logged
            return null;
        }
        // Script text longer than 32768 characters is stored as marker text instead of in full.
        if (32768 < sqlToLog.length()) {
            // add skipped message instead of storing long script
            sqlToLog = "Not capturing long script";
        }
        // Raw SQL changes store no SXML; the log row is keyed by the id, author and file path of
        // the change set that owns the change.
        sb.append(genActionLoggingSql(change.getChangeSet().getId(), change.getChangeSet().getAuthor(), change.getChangeSet().getFilePath(), sqlToLog, null));
        return sb.toString();
    }

    private String genActionLoggingSql(String id, String author, String filename, String actions, String sxml) {

        try {
            StringBuilder sb = new StringBuilder();

            var scope = Scope.getCurrentScope();
            // The executor is looked up only to decide, at the end, whether a script terminator is
            // needed.
            Executor exec = scope.getSingleton(ExecutorService.class).getExecutor("jdbc", this.database);

            String rawAction = "";
            String rawSxml = "";

            if (null != actions) {
                // Base64 text uses no quote or brace characters, so it can sit inside the q'{...}'
                // and '...' literals below without escaping; the bytes come from the platform
                // default charset.
                rawAction = new String(Base64.getEncoder().encode(actions.getBytes()));
            }
            if (null != sxml) {
                rawSxml = new String(Base64.getEncoder().encode(sxml.getBytes()));
            }

            sb.append(this.addLogRecordComment);
            sb.append("\n DECLARE ");
            // id, author and filename go into plain quoted literals, so their single quotes are
            // doubled.
            sb.append("\n id varchar2(2000) := '").append(escapeLiteral(id)).append("';");
            sb.append("\n status varchar2(2000) := 'PREPARING';");
            sb.append("\n rawAction clob;");
            sb.append("\n rawSxml clob;");
            sb.append("\n myrow varchar2(2000);");
            sb.append("\n action clob := '';");
            sb.append("\n sxml clob := '';");
            // The deployment id comes from Liquibase's changelog history service for this database
            // and ties the row to the current run.
            sb.append("\n dep varchar2(2000) := '")
                    .append(scope.getSingleton(ChangeLogHistoryServiceFactory.class).getChangeLogService(this.database).getDeploymentId())
                    .append("';");
            sb.append("\n author varchar2(2000) := '").append(escapeLiteral(author)).append("';");
            sb.append("\n filename varchar2(2000) := '").append(escapeLiteral(filename)).append("';");
            // The dynamic insert returns the new rowid into myrow, so later chunk updates append
            // to that same row; SEQUENCE is filled by the trigger, and STATUS starts as
            // 'PREPARING'.
            sb.append("\n insertlog varchar2(2000) := 'insert into ").append(this.schema).append(".%DATABASECHANGELOG%_ACTIONS ")
                    .append("(id,author,filename,sql,sxml,deployment_id,")
                    .append("status) values (:id,:author,:filename,:action,")
                    .append(":sxml,:dep,:status) returning rowid into :out';");
            sb.append("\n updateaction varchar2(2000) := 'update ").append(this.schema).append(".%DATABASECHANGELOG%_ACTIONS ")
                    .append("set sql = sql ||:action where rowid = :myrow ';");
            sb.append("\n updatesxml varchar2(2000) := 'update ").append(this.schema).append(".%DATABASECHANGELOG%_ACTIONS ")
                    .append("set sxml = sxml ||:sxml where rowid = :myrow ';");
            sb.append("\n begin ");
            // check each value to see if it needs to be split
            // default if not passed in
            if (null == actions) {
                // With null actions, the block only assigns an empty action and runs no insert.
                sb.append("\n action := '';");
            } else if (32000 > rawAction.length() &&
                    32000 > rawSxml.length()) {
                // easy write all the data
                if (!rawAction.isEmpty())
                    sb.append("\naction := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{")
                            .append(rawAction).append("}')));");
                if (!rawSxml.isEmpty())
                    sb.append("\nsxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(q'{")
                            .append(rawSxml).append("}')));");
                // This single-insert path is taken when both encoded values are under 32000
                // characters; an empty value skips its decode and keeps the '' default.
                sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
            } else {
                // chunk the data into segments first
                List<String> actionchunks = LiquibaseStringUtils.splitString(rawAction, 32000);
                // 32000 is a multiple of four, so each piece holds whole Base64 groups and decodes
                // on its own; for example, 70000 encoded characters split into 32000, 32000 and
                // 6000, giving one insert and two appends.
                List<String> sxmlchunks = LiquibaseStringUtils.splitString(rawSxml, 32000);
                boolean first = true;
                // The first action piece inserts the row while sxml is still ''; later pieces
                // append to SQL through updateaction.
                for (String piece : actionchunks) {
                    sb.append("\n rawAction := '").append(piece).append("';");
                    sb.append("\n action := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawAction)));");
                    if (first) {
                        sb.append("\n execute immediate insertlog using id,author,filename,action,sxml,dep,status returning into myrow;");
                        first = false;
                    } else {
                        sb.append("\n execute immediate updateaction using action,myrow;");
                    }

                }
                // Each SXML piece is appended through updatesxml to the row inserted by the first
                // action piece, so action pieces must be emitted first.
                for (String piece : sxmlchunks) {
                    sb.append("\n rawSxml := '").append(piece).append("';");
                    sb.append("\n sxml := utl_raw.cast_to_varchar2(utl_encode.base64_decode(utl_raw.cast_to_raw(rawSxml)));");
                    sb.append("\n execute immediate updatesxml using sxml,myrow;\n");

                }

            }


            sb.append("\nend;");
            // A LoggingExecutor writes SQL out instead of running it, so a slash line is added to
            // end the PL/SQL block in that output.
            if (exec instanceof LoggingExecutor) sb.append("\n/        \n--\n");
            String ret = sb.toString();

            // Same placeholder rule as the trigger source: an empty schema also drops the dot,
            // which leaves unqualified table names.
            if (null != this.schema && !this.schema.isEmpty()) {
                ret = ret.replaceAll("%DATABASECHANGELOG%", this.baseName);
            } else {
                ret = ret.replaceAll(".%DATABASECHANGELOG%", this.baseName);
            }

            return ret;
        } catch (Exception e) {
            // The error is logged and then rethrown unchanged to the caller.
            Logger.warn(ActionLogTableManager.class, e);
            throw e;
        }
    }

    public String getActionLogSql(SqlStatement statement, String sqltorun) throws DatabaseException {

       String sqlToLog = sqltorun;
   	   StringBuilder sb = new StringBuilder();
       // Only Oracle extension statements are logged; any other statement gets null, meaning no
       // logging SQL.
       if (!(statement instanceof AbstractOracleStatement)) { // not logged
    	       return null;
       }
       AbstractOracleStatement st = (AbstractOracleStatement)statement;
       // For rollback statements the newest log row is deleted instead of a new one being
       // inserted.
       if (statement instanceof RollbackOraclePlSqlStatement ||
               statement instanceof RollbackOracleSxmlStatement) { // handle rollback type actions
           sb.append(genRollbackActionLogging(st.getId(), st.getAuthor(), st.getFile()));
       } else {
           // Only the three script statement types have long text replaced by the marker; other
           // statements keep their full text whatever its length.
           if ((statement instanceof RunOracleScriptStatement ||
                   statement instanceof RunApexScriptStatement ||
                   statement instanceof RunOrdsScriptStatement)) {
               if (32768 < sqlToLog.length()) {
                   // add skipped message instead of storing long script
                   sqlToLog = "Not capturing long script";
               }
           }
           // The named object's current definition is read from the database at the moment this
           // SQL is generated and is stored as the row's SXML.
           sb.append(genActionLoggingSql(st.getId(), st.getAuthor(), st.getFile(), sqlToLog,
                DbmsMetaUtils.getObjectFromDb(((JdbcConnection) this.database.getConnection()).getUnderlyingConnection(), st.getObjectType(), st.getObjectName())));

       }
 	   return sb.toString();
    }

    /**
     * Deletes only the row with the highest sequence for the triple; with sequences 0, 1 and 2
     * stored, row 2 is removed and rows 0 and 1 remain.
     */
    private String genRollbackActionLogging(String id, String author, String filename){
        // remove the most recent action log record of the change set
    	String sql = "delete from " + this.schema + ".%DATABASECHANGELOG%_ACTIONS "+
                " where id = '"+escapeLiteral(id)+"' and filename = '"+escapeLiteral(filename)+"' and author ='"+escapeLiteral(author)+"'"
    			+" and sequence = (select Max(sequence) from "+this.schema+".%DATABASECHANGELOG%_ACTIONS "
    			+" where id = '"+escapeLiteral(id)+"' and filename = '"+escapeLiteral(filename)+"' and author ='"+escapeLiteral(author)+"')";

        // Same placeholder rule as the other builders: an empty schema leaves unqualified table
        // names.
        if (null != this.schema && !this.schema.isEmpty()) {
            sql = sql.replaceAll("%DATABASECHANGELOG%", this.baseName);
        } else {
            sql = sql.replaceAll(".%DATABASECHANGELOG%", this.baseName);
        }

        return sql;
    }

    // doubles single quotes so the value can sit inside a SQL string literal
    private static String escapeLiteral(String value) {
        // A null value is returned unchanged; for example it's becomes it''s.
        return null == value ? null : value.replace("'", "''");
    }
}
