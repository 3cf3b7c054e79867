/*
 * Runs Liquibase support queries against an Oracle connection and executes SQL through the SQLcl
 * script runner. Named queries come from a query XML resource that getXMLQueries loads once and
 * caches in s_xml; doesObjectExist and getXmlFromActionsLog bind values into those queries, while
 * the remaining lookups go through DBUtil with named binds. runSqlReturnResult builds a script
 * runner context with getScriptRunnerContext, captures the runner's output in memory and turns
 * error states into DatabaseException or message text. With the SQLCL engine, the scan setting
 * left by one run is kept in p_scan and reused by the next run.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.exception.UnexpectedLiquibaseException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.WrapListenBufferOutputStream;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LbCommand;
import oracle.dbtools.util.Logger;

public class QueryUtils {
    /**
     * Key that setDDLParameter treats as a string transform parameter; every other key is sent as
     * a boolean.
     */
    public static final String COLLATION_CLAUSE = "COLLATION_CLAUSE";

    /**
     * PL/SQL block whose local ifelse function turns the VALUE bind into a boolean: exactly 'OFF'
     * gives false, and any other text, such as 'ON' or 'off', gives true.
     */
    final static String SET_BOOL_DDL = "declare \n" +
            " FUNCTION ifelse (bool_in IN varchar2) \n" +
            "   RETURN boolean \n" +
            " IS \n" +
            " BEGIN \n" +
            "   IF bool_in = 'OFF' \n" +
            "   THEN \n" +
            "     RETURN false; \n" +
            "  ELSE \n" +
            "     RETURN true; \n" +
            "  END IF;\n" +
            "  END; \n" +
            " begin \n" +
            " dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,ifelse(:VALUE)); \n" +
            " end;\n";

    final static String SET_STRING_DDL = "begin dbms_metadata.set_transform_param(dbms_metadata.session_transform,:OPTION,:VALUE); end;";


    /**
     * Lazily loaded by getXMLQueries and shared by every caller.
     */
    static QueryXMLSupport s_xml;

    /**
     * Scan state left by the last SQLCL-engine run; it stays null until the first such run, and
     * then SCAN decides.
     */
    private static Boolean p_scan = null;

    /**
     * Returns true when the object-exists query yields a positive count; the loop keeps the value
     * from the last row, so an empty result counts as 0 and gives false.
     */
    public static boolean doesObjectExist(Connection conn, String oName, String oType, String oOwner) {
        String objectExistsQuery = getXMLQueries().getQuery("objectExistsQuery", conn).getSql();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            int count = 0;
            stmt = conn.prepareStatement(objectExistsQuery);
            stmt.setString(1, oName);
            // A type with an entry in typeNameTransform is bound under its mapped name, and any
            // other type is bound as given.
            stmt.setString(2, SchemaGenerator.typeNameTransform.getOrDefault(oType, oType));
            stmt.setString(3, oOwner);
            rs = stmt.executeQuery();
            while (rs.next()) {
                count = rs.getInt(1);
            }
            if (0 < count) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException e) {
            // SQL errors are rethrown unchecked so that callers need not declare SQLException.
            throw new UnexpectedLiquibaseException(e);
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            } catch (Exception e) {

            }

            try {
                if (null != stmt) {
                    stmt.close();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Synchronized so that concurrent first calls load the XML resource only once.
     */
    public static synchronized QueryXMLSupport getXMLQueries() {
        if (null == s_xml) {
            s_xml = QueryXMLSupport.getQueryXMLSupport(new MetaResource(LbCommand.class.getClassLoader(), "oracle/dbtools/raptor/scriptrunner/commands/liquibase/cmQueries.xml"));
        }
        return s_xml;
    }

    /**
     * Returns the type of the first matching object in all_objects, whatever its owner, because
     * rownum = 1 stops at one row.
     */
    public static String getSchedulerObjectType(String name, Database database) {
        DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection) database.getConnection()).getUnderlyingConnection());
        HashMap<String, String> binds = new HashMap<String, String>();
        binds.put("OBJECT_NAME", name);
        return dbUtil.executeReturnOneCol("select object_type from all_objects where object_name = :OBJECT_NAME and rownum = 1", binds);
    }

    public static String getUser(Connection conn) {
        DBUtil dbUtil = DBUtil.getInstance(conn);
        HashMap<String, String> binds = new HashMap<String, String>();
        return dbUtil.executeReturnOneCol("select user from dual", binds);
    }

    /**
     * Returns the SXML stored for a changeset in the <changelog table>_ACTIONS table, or null when
     * that table is missing from the Liquibase schema or the check fails.
     */
    public static String getXmlFromActionsLog(Connection conn, AbstractOracleStatement statement, Database database) throws SQLException, IOException {
        try {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            HashMap<String, String> binds = new HashMap<String, String>();
            binds.put("OWNER", LbUtils.getLiquibaseSchema(database));
            // For example, with a changelog table named databasechangelog this counts
            // DATABASECHANGELOG_ACTIONS owned by the Liquibase schema.
            String exists = dbUtil.executeReturnOneCol("select count(*) from all_tables where table_name = '"+database.getDatabaseChangeLogTableName().toUpperCase()+"_ACTIONS'"+" and OWNER = :OWNER", binds);
            if ("0".equals(exists)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        // The %DATABASECHANGELOG% placeholder is filled with the changelog table name before the
        // query is prepared.
        String actionLogSxmlQuery = getXMLQueries().getQuery("actionLogSxmlQuery", conn).getSql().replaceAll("%DATABASECHANGELOG%", database.getDatabaseChangeLogTableName());
        StringBuilder sb = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(actionLogSxmlQuery);
            // Binds are positional: changeset id, then author, then file, in that order.
            stmt.setString(1, statement.getId());
            stmt.setString(2, statement.getAuthor());
            stmt.setString(3, statement.getFile());
            rs = stmt.executeQuery();
            while (rs.next()) {
                Clob sxml = rs.getClob(1);
                // A null CLOB in any row makes the whole result null, even if earlier rows were
                // already appended.
                if (null == sxml) {
                    return null;
                }
                sb.append(LiquibaseStringUtils.clobToString(sxml));
            }
            // No matching rows give an empty string, not null.
            return sb.toString();
        } finally {
            try {
                if (null != rs) {
                    rs.close();
                }
            }
            catch (Exception e) {

            }

            try {
                if (null != stmt) {
                    stmt.close();
                }
            }
            catch (Exception e) {

            }
        }

    }

    /**
     * Execute sql through the script runner and return the text it writes as output.
     * @param sql the sql to run
     * @param conn the connection to run it on
     * @param scan whether substitution is on when not running with the SQLCL engine
     * @return the output, or a message when there is none
     * @throws DatabaseException when the statement fails
     */
    public static String runSqlReturnResult(String sql, Connection conn, boolean scan) throws DatabaseException {
    	// True only when the ENGINE parameter equals SQLCL in any case; a missing parameter means
    	// false.
    	boolean useSqlcl = LbUtils.getParameter("ENGINE") != null ? (LbUtils.getParameter("ENGINE").equalsIgnoreCase("SQLCL") ? true : false) : false;
        ByteArrayOutputStream BaS = new ByteArrayOutputStream();
        if (sql != null && !sql.isEmpty()) {
        	try (ByteArrayOutputStream stream = BaS) {        		
		        try (BufferedOutputStream BoS = new BufferedOutputStream(BaS);) {
		                String encoding = ScriptRunnerContext.getOutputEncoding();
		                ScriptExecutor runner = new ScriptExecutor(sql, conn);
		                boolean sscan = "ON".equals(LbUtils.getParameter("SCAN")) ? true : false;
		                // For SQLCL, p_scan from the previous run wins and SCAN=ON is used only
		                // before the first run; for any other engine, the caller's scan flag is
		                // used.
		                ScriptRunnerContext rctx = getScriptRunnerContext(useSqlcl ? p_scan == null ? sscan : p_scan.booleanValue() : scan);
		                if (sql.endsWith("/")) {
			                // A statement ending in a slash is flagged so that the runner treats
			                // the slash as the terminator.
			                rctx.putProperty("script.runner.isslashstatement", "true");
		                }
		                runner.setScriptRunnerContext(rctx);
		                // Run the command handler in an empty working directory.
		                runner.setDirectory(LbUtils.getContext().prependCD(""));

		                runner.setOut(BoS);
		                runner.run();
                        if(useSqlcl) {
                        	// Stores the scan state after the run, so that a SET SCAN inside this
                        	// SQL carries over to the next call.
                        	p_scan = rctx.getScanOn();
                        }
		                // Flushes the buffered writer so that BaS holds all of the output before
		                // it is read below.
		                BoS.flush();
		                Boolean error = (Boolean) rctx.getProperty("sqldev.error");
		                String errorType = (String)rctx.getProperty("sqldev.last.err.type");
		                Integer errorCode = (Integer)rctx.getProperty("sqldev.last.err.sqlcode");
                        if (error) {
                            // Known SQL codes get fixed messages; two of them return text instead
                            // of throwing, so the caller goes on as if the statement succeeded.
                            if (955 == errorCode) {
                                throw new DatabaseException("Name is already used by an existing object\n");
                            } else if (2275 == errorCode) {
								return "Such a referential constraint already exists in the table\n";
                            } else if (2443 == errorCode) {
								return "Alter table drop constraint, constraint not found\n";
                            } else if (2429 == errorCode) {
                                throw new DatabaseException("Attempted to drop an index that is being used as the enforcement mechanism for unique or primary key.\n");
                            } else if (942 == errorCode) {
                                throw new DatabaseException("The specified table or view did not exist\n");
                            } else if (4080 == errorCode){
                                throw new DatabaseException("The TRIGGER name is invalid\n");
                            }  else if (!BaS.toString().isEmpty()) {
                                throw new DatabaseException(BaS.toString().trim());
                            } else {
                            	throw new DatabaseException((String) runner.getScriptRunnerContext().getProperty("sqldev.last.err.message.forsqlcode"));
                            }
                        } else if (errorType != null && (("PACKAGE".equals(errorType) || "TYPE".equals(errorType) || "TYPE BODY".equals(errorType)) && BaS.toString().contains("PLS-00201:"))) {
                            throw new DatabaseException("You tried to reference either an undeclared variable, exception, procedure, or other\n"+
                            "item, or an item to which no privilege was granted or an item to which privilege was\n"+
                            "granted only through a role.\n");
                        } else if (errorType != null && ("TYPE".equals(errorType) && BaS.toString().contains("PLS-00905:"))) {
                            throw new DatabaseException("An invalid package specification or stored subprogram was referenced. A package\n"+
                            "specification or stored subprogram is invalid if its source code or any database object\n"+
                            "it references has been DROPped, REPLACEd, or ALTERed since it was last compiled.\n");

                        }
                        
                        // A cancelled substitution prompt is the only output in this case, and it
                        // is reported with the SET SCAN OFF hint.
                        if(BaS.toString().trim().equals("Substitution cancelled")) {
                        	throw new DatabaseException(new SQLException("Substitution cancelled. Issue SET SCAN OFF and load changelog again.\n"));
                        }

                        // Output is decoded with the script runner's output encoding rather than
                        // the platform default.
                        String result = BaS.toString(encoding);
                        // Empty output gives the "object is the same" marker back when the SQL is
                        // that marker, a debug note in debug mode, and otherwise an empty string.
                        return !result.isEmpty() ? result : sql.isEmpty() ? "No SQL to execute, nothing to do." : sql.equals("-- object is the same nothing to do") ? sql : LbUtils.isDebug() ? "Executed :"+sql+System.lineSeparator()+"Returned no results!!"+System.lineSeparator() : "";
		        }
        	} catch (IOException e) {
	            LbUtils.log(QueryUtils.class, e);
	            throw new DatabaseException(LbUtils.getRoot(e).getMessage());
        	}
		}

        // Reached only when sql is null or empty, without running anything.
        return "No SQL to execute";
    }

	/**
	 * Builds the context for one nested run from the clone returned by the shared context's clone
	 * method, pointed at its base connection.
	 */
	private static ScriptRunnerContext getScriptRunnerContext(boolean scan) {
		ScriptRunnerContext orig = LbUtils.getContext();
		ScriptRunnerContext ctx = orig.clone();
		ctx.consumerRuning(true);
		ctx.setCurrentConnection(LbUtils.getContext().getBaseConnection());
		ctx.putProperty("script.runner.appinfo.arraylist", new ArrayList<>());
		// Gives the nested run its own app-info list, its own SQL*Plus buffer and its own wrapper
		// over System.out.
		ctx.putProperty("output_stream_wrapper", new WrapListenBufferOutputStream(new BufferedOutputStream(System.out)));
		ctx.setSQLPlusBuffer(new Buffer());

		ctx.putProperty("script.runner.using.systemout", true);
		ctx.setScanOn(scan);
		// Scan and substitution are always set together from the same flag.
		ctx.setSubstitutionOn(scan);
		// Sets the context's error handling to values that runSqlReturnResult then reads back
		// through the sqldev.error and sqldev.last.err properties.
		ctx.setSqlError(4);
		ctx.putProperty("sqlplus.error.logging", true);
		ctx.putProperty("script.runner.exit_int_whenever",2);
		ctx.putProperty("script.runner.exit_int_whenever.wassqlcode",true);
		ctx.setTopLevel(false);
		String sqlblank = LbUtils.getParameter("SQLBLANKLINES");
		// SQLBLANKLINES is on only when the parameter is ON in any case; null or any other value
		// gives off.
		if(sqlblank != null && sqlblank.equalsIgnoreCase("ON")) {
			ctx.putProperty("SQLBLANKLINES","on");
		} else {
			ctx.putProperty("SQLBLANKLINES","off");
		}
		return ctx;
	}

    /**
     * Sets a session-level DBMS_METADATA transform parameter and rethrows the last SQL error that
     * DBUtil recorded for the call.
     */
    public static void setDDLParameter(Connection conn, String key, String value) throws SQLException {
        Map<String, Object> binds = new HashMap<String, Object>();
        String sql;
        DBUtil dbUtil = DBUtil.getInstance(conn);
        if (COLLATION_CLAUSE.equals(key)) {
            sql = SET_STRING_DDL;
        } else {
            sql = SET_BOOL_DDL;
        }
        binds.put("OPTION", key);
        binds.put("VALUE", value);
        // DBUtil records the failure rather than throwing it, so getLastException must be checked
        // afterwards.
        dbUtil.execute(sql, binds);
        Logger.info(QueryUtils.class, sql);
        Logger.info(QueryUtils.class, LbUtils.mapToString(binds));
        SQLException e = dbUtil.getLastException();
        if (null != e) {
            Logger.warn(QueryUtils.class, e);
            throw e;
        }
    }

    /**
     * Runs the given SQL as an update with no binds and returns DBUtil's update count.
     */
    public static int updateTable(String sql, Database database) {
        DBUtil dbUtil = DBUtil.getInstance(((JdbcConnection) database.getConnection()).getUnderlyingConnection());
        return dbUtil.executeUpdate(sql, new HashMap<>());
    }
}
