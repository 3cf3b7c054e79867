/*
 * Creates and drops a capture table and a capture package in the current command's database, and
 * copies DATABASECHANGELOG_EXPORT into a named table. The DDL text comes from named XML queries
 * and runs through doDbWork, which turns the script executor's error flag into an SQLException.
 * createCaptureObjects always recreates the table but builds the package only when it is missing,
 * with a collation setting in effect.
 */
package oracle.dbtools.raptor.liquibase.generator;

import com.google.common.base.Throwables;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Logger;

public class SchemaGeneratorUtils {


    /**
     * The name is put directly into the SQL. A failed create is only logged with the root cause's
     * stack trace, so the caller is not told that the copy failed.
     */
    public static void cloneCaptureTable(Connection conn, String name){
        DBUtil dbUtil = DBUtil.getInstance(conn);
        // drop any existing table
        try {dbUtil.execute("drop table " + name);
            }catch(Exception e) { // ignore errors, the table may not exist
        }
        try {
            String sql = "create table " + name + " as select * from DATABASECHANGELOG_EXPORT";
            dbUtil.execute(sql);
        }catch(Exception e) {
           Logger.warn(SchemaGeneratorUtils.class, Throwables.getStackTraceAsString(LbUtils.getRoot(e)));
        }
    }  

    /**
     * Each drop is tried on its own, so a failed package drop still lets the table drop run; only
     * SQLException is discarded.
     */
    public static void dropCaptureObjects(){
    	// remove package and table from the database
        try{
            dropCapturePackage();
        }catch(SQLException sqlex){
            //Swallow Exception
        }
        try{
        	dropCaptureTable();
        }catch(SQLException sqlex){
            //Swallow Exception
        }
    }
    
    public static void dropCapturePackage() throws SQLException{
        String dropCapturePackage = QueryUtils.getXMLQueries().getQuery("dropCapturePackage",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        doDbWork(dropCapturePackage, LbUtils.getCommand().getConn().getUnderlyingConnection());
    }
    public static void dropCaptureTable() throws SQLException{
        String dropCaptureTable = QueryUtils.getXMLQueries().getQuery("dropCaptureTable", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        doDbWork(dropCaptureTable, LbUtils.getCommand().getConn().getUnderlyingConnection());
    }

    private static void doDbWork(String sql, Connection conn) throws SQLException {
        // Output is kept in memory only so it can be written to the context when the run reports
        // an error.
        ByteArrayOutputStream BaS = new ByteArrayOutputStream();
        BufferedOutputStream BoS = new BufferedOutputStream(BaS);
        ScriptExecutor m_executor = new ScriptExecutor(conn);
        m_executor.setStmt(sql);
        m_executor.setOut(BoS);
        m_executor.run();
        String output;
        try {
            BoS.flush();
            output = BaS.toString();
        } catch (IOException e) {
            output = null;
        }
        ScriptRunnerContext m_scriptRunnerContext = m_executor.getScriptRunnerContext();
        // hasErrors is unboxed, so the executor's context must hold "sqldev.error" as a Boolean.
        // The last error message becomes the SQLException text after the output is written.
        Boolean hasErrors = (Boolean)m_scriptRunnerContext.getProperties().get("sqldev.error");
        String error =  (String)m_scriptRunnerContext.getProperties().get("sqldev.last.err.message.forsqlcode");
        if (hasErrors) {
            LbUtils.getContext().write(output);
            throw new SQLException(error);
        }
    }
    
    public static void createCaptureObjects() throws SQLException {
        // An existing table is dropped and recreated; the package is kept when present. The
        // finally makes clearCollation run even if package creation throws.
        if(doesCaptureTableExist()){
            dropCaptureTable();
        }
        createCaptureTable();
        if(isCapturePackageMissing()){
        	LbUtils.setCollation();
        	try {
            createCapturePackage();
        	} finally {
        	LbUtils.clearCollation();
        	}
        }
        
    }

	public static boolean doesCaptureTableExist() {
		DBUtil dbUtil = DBUtil.getInstance(LbUtils.getCommand().getConn().getUnderlyingConnection());
		String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbtable", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql());
		// The check query returns a count as text, and any nonzero value means the table exists;
		// non-numeric text throws NumberFormatException.
		return (0 != Integer.parseInt(count))? true : false;
	}

	public static void createCaptureTable() throws SQLException {
        String createCaptureTable = QueryUtils.getXMLQueries().getQuery("createCaptureTable", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();   
        doDbWork(createCaptureTable, LbUtils.getCommand().getConn().getUnderlyingConnection());
	}

	public static boolean isCapturePackageMissing() {
		DBUtil dbUtil = DBUtil.getInstance(LbUtils.getCommand().getConn().getUnderlyingConnection());
		String count = dbUtil.executeReturnOneCol(QueryUtils.getXMLQueries().getQuery("checkLbPackage", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql());
		// A count of zero means the package is missing; non-numeric text throws
		// NumberFormatException.
		return (0 == Integer.parseInt(count))? true : false;
	}

	public static void createCapturePackage() throws SQLException {
        String createPackageSpec = QueryUtils.getXMLQueries().getQuery("createCapturePackageSpec", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
		String createPackageBody = QueryUtils.getXMLQueries().getQuery("createCapturePackageBody", LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
		// The spec runs before the body, and a failure in the spec throws before the body is run.
		doDbWork(createPackageSpec, LbUtils.getCommand().getConn().getUnderlyingConnection());
		doDbWork(createPackageBody, LbUtils.getCommand().getConn().getUnderlyingConnection());
	}
    
}
