/*
 * Produces Oracle DDL and SXML through SQL statements that are looked up by name in QueryUtils'
 * XML query set. The operations compare two metadata XML documents to get alter DDL, convert SXML
 * or XML into DDL, and fetch the DDL or SXML of a named object. Most methods prepare an
 * OraclePreparedStatement, bind documents as CLOBs plus option values, and keep the first-column
 * CLOB of the last row returned. They close the result set and the statement in finally and ignore
 * any close errors. DDL transform settings come from the "ddl.parms" map of the script runner
 * context that LbUtils supplies, so that context must be set before the conversion and fetch
 * methods run.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import liquibase.exception.DatabaseException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.util.Logger;
import oracle.jdbc.OraclePreparedStatement;

public class DbmsMetaUtils {
	
	public DbmsMetaUtils(){
		//no-op
	}
	
	public static String getAlterDdl(Connection conn, String xmldoc1, String xmldoc2, String objectType) throws SQLException {
		// The debug flag is taken from whether the current Liquibase command has the DEBUG option
		// set.
		return DbmsMetaUtils.getAlterDdl(conn, xmldoc1, xmldoc2, objectType, LbUtils.getCommand().isFlagSet(LBOptions.Options.DEBUG));
	}
	
	/**
	 * Each boolean is bound inverted: true binds 0 and false binds 1, so consbyref=true puts 0 in
	 * the fourth parameter. segmgmt and coll are uppercased before binding, so neither may be
	 * null.
	 */
	public static String getAlterDdlWithTransform(Connection conn, String xmldoc1, String xmldoc2, String objectType, boolean consbyref, boolean consasalt, boolean constbyref, boolean sgmtbyref, boolean segmasspc, boolean tblspc, boolean tblmodeofcreate, String segmgmt, String coll) throws SQLException {		
		String snippet1 = xmldoc1;
		String snippet2 = xmldoc2;
		
		String alterFunction = QueryUtils.getXMLQueries().getQuery("alterDdlwithTransforms", conn).getSql();
		
		Clob holder = null;		  
		OraclePreparedStatement pstatement = null;
	    ResultSet rs = null;
		// START_WITH values are rewritten on both sides so the comparison does not report
		// differing start values; "<START_WITH>1001</START_WITH>" becomes
		// "<START_WITH>1</START_WITH>". An empty element also matches, because the pattern allows
		// zero digits. Null or empty documents are passed through unchanged.
		if (("TABLE".equalsIgnoreCase(objectType)) || ("SEQUENCE".equalsIgnoreCase(objectType))) {
			// normalize START_WITH to 1 on both documents
			if (xmldoc1 != null && !xmldoc1.isEmpty()) {
				snippet1 = xmldoc1.replaceAll("<START_WITH>[0-9]*</START_WITH>","<START_WITH>1</START_WITH>");
			}
			if (xmldoc2 != null && !xmldoc2.isEmpty()) {
				snippet2 = xmldoc2.replaceAll("<START_WITH>[0-9]*</START_WITH>","<START_WITH>1</START_WITH>");
			}
		}
		try {
	        pstatement = (OraclePreparedStatement)conn.prepareStatement(alterFunction);
			pstatement.setStringForClob(1, snippet1);
			pstatement.setStringForClob(2, snippet2);
		    // Here the type is uppercased, whereas getAlterDdl binds it exactly as given.
		    pstatement.setString(3, objectType.toUpperCase());
		    pstatement.setInt(4, consbyref ? 0 : 1);
		    pstatement.setInt(5, consasalt ? 0 : 1);
		    pstatement.setInt(6, constbyref ? 0 : 1);
		    pstatement.setInt(7, sgmtbyref ? 0 : 1);
		    pstatement.setInt(8, segmasspc ? 0 : 1);
		    pstatement.setInt(9, tblspc ? 0: 1);
		    pstatement.setInt(10, tblmodeofcreate ? 0: 1);
		    pstatement.setString(11, segmgmt.toUpperCase());
		    pstatement.setString(12, coll.toUpperCase());
		    rs = pstatement.executeQuery();
			    
			// If several rows come back, only the CLOB from the last one is kept.
			while (null!=rs && rs.next()){
				holder = rs.getClob(1);
			}
		
			// A missing or zero-length CLOB gives null rather than "". The length is cast to int,
			// so the whole CLOB is read as a single String.
			return (null==holder || 0==holder.length()) ? null : holder.getSubString(1L, (int)holder.length());
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException nex) {
					//no-op
				}
			}
			if (null != pstatement) {
				try {
					pstatement.close();
				} catch (SQLException nex) {
					//no-op
				} 									
			}
		}
	}
	
	/**
	 * Unlike the transform variant, this binds only the two documents and the type, and a failure
	 * while running the query is reported as null instead of an exception.
	 */
	public static String getAlterDdl(Connection conn, String xmldoc1, String xmldoc2, String objectType, boolean debug) throws SQLException {		
		String snippet1 = xmldoc1;
		String snippet2 = xmldoc2;
		
		String alterFunction = QueryUtils.getXMLQueries().getQuery("alterDdl", conn).getSql();
		
		Clob result = null;		  
		OraclePreparedStatement pstatement = null;
	    ResultSet rs = null;
		try {
			// Same START_WITH normalization as the transform variant, applied before the documents
			// are logged and bound.
			if (("TABLE".equalsIgnoreCase(objectType)) || ("SEQUENCE".equalsIgnoreCase(objectType))) {
				// normalize START_WITH to 1 on both documents
				if (xmldoc1 != null && !xmldoc1.isEmpty()) {
					snippet1 = xmldoc1.replaceAll("<START_WITH>[0-9]*</START_WITH>","<START_WITH>1</START_WITH>");
				}
				if (xmldoc2 != null && !xmldoc2.isEmpty()) {
					snippet2 = xmldoc2.replaceAll("<START_WITH>[0-9]*</START_WITH>","<START_WITH>1</START_WITH>");
				}
			}
	        pstatement = (OraclePreparedStatement)conn.prepareStatement(alterFunction);
			// The documents are logged after normalization, so the log shows exactly what is
			// bound.
			if (debug) {
				Logger.info(DbmsMetaUtils.class, "##################################################################################"); //$NON-NLS-1$
				Logger.info(DbmsMetaUtils.class, "doc 1 - source"); //$NON-NLS-1$
				Logger.info(DbmsMetaUtils.class, snippet1);
				Logger.info(DbmsMetaUtils.class, "##################################################################################"); //$NON-NLS-1$
				Logger.info(DbmsMetaUtils.class, "doc 2 - dest"); //$NON-NLS-1$
				Logger.info(DbmsMetaUtils.class, snippet2);
				Logger.info(DbmsMetaUtils.class, "##################################################################################"); //$NON-NLS-1$
			}
			pstatement.setStringForClob(1, snippet1);
			pstatement.setStringForClob(2, snippet2);
		    pstatement.setString(3, objectType);
		    // Only the execution failure is swallowed. Errors from preparing or binding the
		    // statement, or from reading the CLOB, still propagate to the caller.
		    try {
		    	rs = pstatement.executeQuery();
		    } catch (SQLException e) {
				// we swallow this one. 
				return null;
			}
		    			
			while (null!=rs && rs.next()){
				result = rs.getClob(1);
			}
	
			// Returns null when the CLOB is absent or empty, and otherwise returns its full text.
			return 0<(null==result ? 0 : result.length()) ? result.getSubString(1L, (int)result.length()) : null;
			
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException nex) {
					//no-op
				}
			}
			if (null != pstatement) {
				try {
					pstatement.close();
				} catch (SQLException nex) {
					//no-op
				} 									
			}
		}
	}
	
	/**
	 * The SXML is trimmed before binding, so it must not be null. Options 3 to 9 come from the
	 * "ddl.parms" map: a value of exactly "ON" binds 0, and anything else, including a missing
	 * key, binds 1. Collation defaults to "NEVER", and the last parameter is the connection's
	 * current schema.
	 */
	public static String getDdlFromSxml(Connection conn, String sxml, String oType) throws SQLException{
		
		String conversionFunction = QueryUtils.getXMLQueries().getQuery("sxmlToDdlConvertFunction", conn).getSql();
		
		Clob holder = null;		  
		OraclePreparedStatement pstatement = null;
	    ResultSet rs = null;
		try {
			// Reading the settings can reset them on the shared context when the map is empty, so
			// this runs before the statement is prepared.
			HashMap<String, Object> parms = getDDLParms(conn);
	        pstatement = (OraclePreparedStatement)conn.prepareStatement(conversionFunction);
			pstatement.setStringForClob(1, sxml.trim());
			pstatement.setString(2, oType);
		    pstatement.setInt(3, "ON".equals(parms.get("CONSTRAINTS")) ? 0:1); //$NON-NLS-1$ //$NON-NLS-2$
		    pstatement.setInt(4, "ON".equals(parms.get("REF_CONSTRAINTS")) ? 0:1); //$NON-NLS-1$ //$NON-NLS-2$
		    pstatement.setInt(5, "ON".equals(parms.get("OID")) ? 0:1);
		    pstatement.setInt(6, "ON".equals(parms.get("STORAGE")) ? 0:1);
		    pstatement.setInt(7, "ON".equals(parms.get("SEGMENT_ATTRIBUTES")) ? 0:1);
		    pstatement.setInt(8, "ON".equals(parms.get("TABLESPACE")) ? 0:1);		    
		    pstatement.setInt(9, "ON".equals(parms.get("PARTITIONING")) ? 0:1);
		    String collation = (String)parms.get("COLLATION_CLAUSE");
		    pstatement.setString(10, null==collation ? "NEVER" : collation);
		    pstatement.setString(11, conn.getSchema());
			// Execution errors are logged and rethrown here, not turned into null as in
			// getAlterDdl.
			try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				Logger.warn(DbmsMetaUtils.class, e); 
				throw e;
			}
			    
			while (null!=rs && rs.next()){
				holder = rs.getClob(1);
			}
		
			return (null==holder || 0==holder.length()) ? null : holder.getSubString(1L, (int)holder.length());
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException nex) {
					//no-op
				}
			}
			if (null != pstatement) {
				try {
					pstatement.close();
				} catch (SQLException nex) {
					//no-op
				} 									
			}
		}
		
	}
	
	/**
	 * Same binding scheme as getDdlFromSxml; only the query name differs,
	 * "xmlToDdlConvertFunction" instead of "sxmlToDdlConvertFunction".
	 */
	public static String getDdlFromXml(Connection conn, String xml, String oType) throws SQLException{
		
		String conversionFunction = QueryUtils.getXMLQueries().getQuery("xmlToDdlConvertFunction", conn).getSql();
		
		Clob holder = null;		  
		OraclePreparedStatement pstatement = null;
	    ResultSet rs = null;
		try {
			HashMap<String, Object> parms = getDDLParms(conn);
	        pstatement = (OraclePreparedStatement)conn.prepareStatement(conversionFunction);
			pstatement.setStringForClob(1, xml.trim());
			pstatement.setString(2, oType);
		    pstatement.setInt(3, "ON".equals(parms.get("CONSTRAINTS")) ? 0:1); //$NON-NLS-1$ //$NON-NLS-2$
		    pstatement.setInt(4, "ON".equals(parms.get("REF_CONSTRAINTS")) ? 0:1); //$NON-NLS-1$ //$NON-NLS-2$
		    pstatement.setInt(5, "ON".equals(parms.get("OID")) ? 0:1);
		    pstatement.setInt(6, "ON".equals(parms.get("STORAGE")) ? 0:1);
		    pstatement.setInt(7, "ON".equals(parms.get("SEGMENT_ATTRIBUTES")) ? 0:1);
		    pstatement.setInt(8, "ON".equals(parms.get("TABLESPACE")) ? 0:1);		    
		    pstatement.setInt(9, "ON".equals(parms.get("PARTITIONING")) ? 0:1);
		    String collation = (String)parms.get("COLLATION_CLAUSE");
		    pstatement.setString(10, null==collation ? "NEVER" : collation);
		    pstatement.setString(11, conn.getSchema());
			try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				Logger.warn(DbmsMetaUtils.class, e); 
				throw e;
			}
			    
			while (null!=rs && rs.next()){
				holder = rs.getClob(1);
			}
		
			return (null==holder || 0==holder.length()) ? null : holder.getSubString(1L, (int)holder.length());
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException nex) {
					//no-op
				}
			}
			if (null != pstatement) {
				try {
					pstatement.close();
				} catch (SQLException nex) {
					//no-op
				} 									
			}
		}
		
	}
	
	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> getDDLParms(Connection conn){
		ScriptRunnerContext ctx = LbUtils.getContext();
		if (null == ctx) throw new RuntimeException("Unable to determine context, can not proceeed."); //$NON-NLS-1$ 
		ScriptRunnerContext.Parameters instance = ctx.getParameterInstance();
		if (null==instance) throw new RuntimeException("Unable to determine context, can not proceeed."); //$NON-NLS-1$
		HashMap<String, Object> parms = instance.getParameters("ddl.parms"); //$NON-NLS-1$
		if (null==parms || parms.isEmpty()) {
			ctx.setCurrentConnection(conn);
			SetDDLSettings.resetDDLParameters(ctx);
			parms = instance.getParameters("ddl.parms"); //$NON-NLS-1$
		}
		return parms;
	}
	
	/**
	 * The type and name are uppercased before binding, so a mixed-case name such as "MyTab" is
	 * looked up as "MYTAB". SCRIPT objects have nothing to fetch and give null.
	 */
	public static String getObjectFromDb(Connection conn, String otype, String oname) throws DatabaseException {
		String oType = otype.toUpperCase();
		String oName = oname.toUpperCase();
		
		if ("SCRIPT".equalsIgnoreCase(oType)) return null;
		
		// comments are retrieved as dependent DDL
		if ("COMMENT".equalsIgnoreCase(oType)) {
			DBUtil dbUtil = DBUtil.getInstance(conn);
			// The COMMENT path passes the name in its original case, with single quotes doubled so
			// it stays inside the SQL literal; "O'X" becomes 'O''X'.
			return dbUtil.executeReturnOneCol("select dbms_metadata.get_dependent_ddl( 'COMMENT', '"+oname.replace("'", "''")+"') from dual"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		OraclePreparedStatement pstatement = null;
	    ResultSet rs = null;
		try {
			
			String query;
			// Types listed in SchemaGenerator.ddlTypes use the "getDDL" query; all other types use
			// "getSXML". The DDL branch binds the raw "ddl.parms" strings, not the 0/1 flags the
			// conversion methods use.
			if (SchemaGenerator.ddlTypes.contains(oType)) {
				// DDL types
				HashMap<String, Object> parms = getDDLParms(conn);
				query = QueryUtils.getXMLQueries().getQuery("getDDL", conn).getSql();			
		        pstatement = (OraclePreparedStatement)conn.prepareStatement(query);
				pstatement.setString(1, oType);
				pstatement.setString(2, oName);
				pstatement.setString(3, (String)parms.get("STORAGE"));
				pstatement.setString(4, (String)parms.get("TABLESPACE"));
				pstatement.setString(5, (String)parms.get("SEGMENT_ATTRIBUTES"));
				pstatement.setString(6, (String)parms.get("CONSTRAINTS"));
				pstatement.setString(7, (String)parms.get("PARTITIONING"));			
				String collation = (String)parms.get("COLLATION_CLAUSE");
				pstatement.setString(8, null == collation ? "NEVER" : collation);
			} else {
				// SXML types
				query = QueryUtils.getXMLQueries().getQuery("getSXML", conn).getSql();
		        pstatement = (OraclePreparedStatement)conn.prepareStatement(query);
		        // This branch reads "ddl.parms" directly and skips the reset in getDDLParms. It
		        // returns null when there is no parameter instance, and the finally block still
		        // closes the statement that was already prepared.
		        ScriptRunnerContext.Parameters parms = LbUtils.getContext().getParameterInstance();
		        if (parms == null) return null;
				pstatement.setString(1, oType);
				pstatement.setString(2, oName);
				pstatement.setString(3, (String)parms.getParameters("ddl.parms").get("STORAGE"));
				pstatement.setString(4, (String)parms.getParameters("ddl.parms").get("TABLESPACE"));
				pstatement.setString(5, (String)parms.getParameters("ddl.parms").get("SEGMENT_ATTRIBUTES"));
				pstatement.setString(6, (String)parms.getParameters("ddl.parms").get("CONSTRAINTS"));
				pstatement.setString(7, (String)parms.getParameters("ddl.parms").get("PARTITIONING"));
				// The eighth parameter is REF_CONSTRAINTS here, where the DDL branch binds the
				// collation.
				pstatement.setString(8, (String)parms.getParameters("ddl.parms").get("REF_CONSTRAINTS"));//$NON-NLS-1$ //$NON-NLS-2$
			}
			try {
				rs = pstatement.executeQuery();
			} catch (SQLException e) {
				// we swallow this one. 
				return null;
			}
			Clob clob = null;
			while (null!=rs && rs.next()){
				clob = rs.getClob(1);
			}
			// Unlike the other methods, an empty CLOB gives "" here, not null.
			return null==clob ? null : clob.getSubString(1L, (int)clob.length());
		} catch (Exception e) {
			Logger.warn(DbmsMetaUtils.class, e); 
			throw new DatabaseException(e);
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException nex) {
					//no-op
				}
			}
			if (null != pstatement) {
				try {
					pstatement.close();
				} catch (SQLException nex) {
					//no-op
				} 									
			}
		}
	}
	
    /**
     * Always uses the "getDDL" query, whatever the type. Any SQLException, from preparing,
     * binding, executing or reading the CLOB, gives null. Other exceptions, such as the
     * RuntimeException from getDDLParms, are logged and wrapped.
     */
    public static String getDDLFromDb(Connection conn, String otype, String oname) throws DatabaseException {
    	String oType = otype.toUpperCase();
    	String oName = oname.toUpperCase();
    	if ("SCRIPT".equalsIgnoreCase(oType)) return null;
		OraclePreparedStatement pstatement = null;
	    ResultSet rs = null;
		try {
			HashMap<String, Object> parms = getDDLParms(conn);
			String query = QueryUtils.getXMLQueries().getQuery("getDDL", conn).getSql();
	        pstatement = (OraclePreparedStatement)conn.prepareStatement(query);
			pstatement.setString(1, oType);
			pstatement.setString(2, oName);
			pstatement.setString(3, (String)parms.get("STORAGE"));
			pstatement.setString(4, (String)parms.get("TABLESPACE"));
			pstatement.setString(5, (String)parms.get("SEGMENT_ATTRIBUTES"));
			pstatement.setString(6, (String)parms.get("CONSTRAINTS"));
			pstatement.setString(7, (String)parms.get("PARTITIONING"));	
			String collation = (String)parms.get("COLLATION_CLAUSE");
			pstatement.setString(8, null == collation ? "NEVER" : collation);
			rs = pstatement.executeQuery();
			Clob clob = null;
			while (null!=rs && rs.next()){
				clob = rs.getClob(1);
			}
			return (null==clob) ? null : clob.getSubString(1L, (int)clob.length());
		} catch (SQLException e) {
			// we swallow this one. 
			return null;
		} catch (Exception e) {
			Logger.warn(DbmsMetaUtils.class, e); 
			throw new DatabaseException(e);
		} finally {
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException nex) {
					//no-op
				}
			}
			if (null != pstatement) {
				try {
					pstatement.close();
				} catch (SQLException nex) {
					//no-op
				} 									
			}
		}
    }
        
    /**
     * Only valueOf is used on these constants, so their order has no effect. A new type becomes
     * accepted by isSxmlType as soon as it is added here.
     */
    private enum SXML_OBJECT_TYPES {
    	AQ_QUEUE,
    	AQ_QUEUE_TABLE,
    	AQ_TRANSFORM,
    	ASSOCIATION,
    	AUDIT,
    	AUDIT_OBJ,
    	CLUSTER,
    	CONTEXT,
    	DEFAULT_ROLE,
    	DATABASE_EXPORT,
    	FGA_POLICY,
    	DIMENSION,
    	INDEX,
    	LIBRARY,
    	INDEXTYPE,
    	MATERIALIZED_VIEW,
    	MATERIALIZED_VIEW_LOG,
    	OPERATOR,
    	PROFILE,
    	PROXY,
    	REFRESH_GROUP,
    	RESOURCE_COST,
    	RLS_CONTEXT,
    	RLS_GROUP,
    	RLS_POLICY,
    	RMGR_CONSUMER_GROUP,
    	RMGR_INITIAL_CONSUMER_GROUP,
    	RMGR_PLAN,
    	RMGR_PLAN_DIRECTIVE,
    	ROLE,
    	ROLLBACK_SEGMENT,
    	SEQUENCE, 
    	TABLE,
    	TABLESPACE,
    	TRUSTED_DB_LINK,
    	TYPE,
    	USER,
    	VIEW,
    	XMLSCHEMA, 
    	XS_ACL,
    	XS_ACL_PARAM,
    	XS_DATA_SECURITY,
    	XS_NAMESPACE,
    	XS_ROLE,
    	XS_ROLESET,
    	XS_ROLE_GRANT,
    	XS_SECURITY_CLASS,
    	XS_USER;
    	    	
    };

	/**
	 * Input is uppercased and trimmed before lookup, so " table " is accepted as TABLE, "PACKAGE"
	 * is rejected, and "materialized view" is rejected because it has a space instead of an
	 * underscore. A null name fails inside the try block and gives false.
	 */
	public static boolean isSxmlType(String name) {
		try {
			SXML_OBJECT_TYPES.valueOf(name.toUpperCase().trim());
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}

}
