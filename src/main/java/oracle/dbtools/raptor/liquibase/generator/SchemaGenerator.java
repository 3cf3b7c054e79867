/*
 * Builds Liquibase changelogs for a database schema, one per object plus a controller file that
 * includes them all in order. doSchemaExport creates temporary capture objects and fills the
 * capture table with one stored call per object type, in the rank order of orderedTypesLong. When
 * detail parsing is on, it reparses each row's DDL to refresh its name and dependency list. It
 * then sorts the table with a database call and reads the rows back to produce the changelogs. For
 * each row it sets the command's OBJECT_NAME, OBJECT_TYPE, FILENAME and DDL options before calling
 * getChangeLog, which chooses a generator from CHANGE_TYPE. Separate methods export ORDS module or
 * schema metadata through the same getChangeLog path.
 */
package oracle.dbtools.raptor.liquibase.generator;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import liquibase.exception.DatabaseException;
import liquibase.exception.LiquibaseException;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.extension.apex.command.ApexOptions;
import oracle.dbtools.raptor.liquibase.exception.GenericLbException;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.util.ApexUtils;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbFileUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.liquibase.util.StopWatch;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.Messages;
import oracle.dbtools.util.Logger;

/**
 * Machinery for generating schema code
 *
 */
public class SchemaGenerator {

	// objectType constants
	public static final String REF_CONSTRAINT = "REF_CONSTRAINT";
	public static final String CONSTRAINT = "CONSTRAINT";
	public static final String DIMENSION = "DIMENSION";
	public static final String FUNCTION = "FUNCTION";
	public static final String PROCEDURE = "PROCEDURE";
	public static final String PACKAGE_SPEC = "PACKAGE_SPEC";
	public static final String PACKAGE_BODY = "PACKAGE_BODY";
	public static final String TYPE_SPEC = "TYPE_SPEC";
	public static final String TYPE_BODY = "TYPE_BODY";
	public static final String PUBLIC_SYNONYM = "PUBLIC_SYNONYM";
	public static final String SYNONYM = "SYNONYM";
	public static final String OBJECT_GRANT = "OBJECT_GRANT";
	public static final String DB_LINK = "DB_LINK";
	public static final String TRIGGER = "TRIGGER";
	public static final String JOB = "JOB";
	public static final String DIRECTORY = "DIRECTORY";
	public static final String COMMENT = "COMMENT";
	public static final String ROLE_GRANT = "ROLE_GRANT";
	public static final String SYSTEM_GRANT = "SYSTEM_GRANT";
	public static final String MATERIALIZED_VIEW_LOG = "MATERIALIZED_VIEW_LOG";
	public static final String MATERIALIZED_VIEW = "MATERIALIZED_VIEW";
	public static final String SEQUENCE = "SEQUENCE";
	public static final String CLUSTER = "CLUSTER";
	public static final String TABLE = "TABLE";
	public static final String VIEW = "VIEW";
	public static final String INDEX = "INDEX";

	// Type name mappings: Liquibase ddl-export package <-> Oracle SCHEMA_DDL and meta data
	public static final Map<String, String> typeNameTransform =
	          ImmutableMap.copyOf(new HashMap<String, String>(){
	     private static final long serialVersionUID = 1L;

		{
	    // Underscored constants map to the space-separated names the database uses, for example
	    // PACKAGE_BODY becomes PACKAGE BODY; the other type constants have no entry.
	    put(PACKAGE_SPEC, "PACKAGE");
	    put(PACKAGE_BODY, "PACKAGE BODY");
	    put(TYPE_SPEC, "TYPE");
	    put(TYPE_BODY, "TYPE BODY");
	    put(MATERIALIZED_VIEW_LOG, "MATERIALIZED VIEW LOG");
	    put(MATERIALIZED_VIEW, "MATERIALIZED VIEW");
	    put(DB_LINK, "DATABASE LINK");
	    put(PUBLIC_SYNONYM, "PUBLIC SYNONYM");
	}});
	/**
	 * Seventeen types, kept in insertion order by ImmutableList.copyOf; the anonymous subclass is
	 * only a builder and is copied into an immutable list.
	 */
	public static final List<String> ddlTypes = 
	        ImmutableList.copyOf(new ArrayList<String>(){
	     private static final long serialVersionUID = 1L;

		{
	    add(CONSTRAINT);
	    add(REF_CONSTRAINT);
	    add(DIMENSION);
	    add(FUNCTION);
	    add(PROCEDURE);
	    add(PACKAGE_SPEC);
	    add(PACKAGE_BODY);
	    add(TYPE_SPEC);
	    add(TYPE_BODY);
	    add(PUBLIC_SYNONYM);
	    add(SYNONYM);
	    add(OBJECT_GRANT);
	    add(DB_LINK);
	    add(TRIGGER);
	    add(JOB);
	    add(DIRECTORY);
	    add(COMMENT);
	}});
	public static final String CREATEORACLEGRANT = "createOracleGrant";
	/**
	 * The key set of this map decides, in ExportRec.getDDL, whether a row's source is treated as
	 * plain DDL text or as SXML to convert. Object, role and system grants all share
	 * createOracleGrant; TABLE, VIEW, INDEX, SEQUENCE, CLUSTER and the materialized view types
	 * have no entry.
	 */
	public static final Map<String, String> ddlChangeTypes =
			ImmutableMap.copyOf(new HashMap<String, String>(){
            private static final long serialVersionUID = 1L;

        {
			put(CONSTRAINT, "createOracleConstraint");
			put(REF_CONSTRAINT, "createOracleRefConstraint");
			put(DIMENSION, "createOracleDimension");
			put(FUNCTION, "createOracleFunction");
			put(PROCEDURE, "createOracleProcedure");
			put(PACKAGE_SPEC, "createOraclePackageSpec");
			put(PACKAGE_BODY, "createOraclePackageBody");
			put(TYPE_SPEC, "createOracleTypeSpec");
			put(TYPE_BODY, "createOracleTypeBody");
			put(PUBLIC_SYNONYM, "createOraclePublicSynonym");
			put(SYNONYM, "createOracleSynonym");
			put(OBJECT_GRANT, CREATEORACLEGRANT);
			put(ROLE_GRANT, CREATEORACLEGRANT);
			put(SYSTEM_GRANT, CREATEORACLEGRANT);
			put(DB_LINK, "createOracleDbLink");
			put(TRIGGER, "createOracleTrigger");
			put(JOB, "createOracleJob");
			put(DIRECTORY, "createOracleDirectory");
			put(COMMENT, "createOracleComment");
		}});
    
    
    /**
     * Read once when the class loads; only the exact value "ON" makes doSchemaExport snapshot the
     * capture table after each stage.
     */
    public static final String SQLCL_SAVE_CAPTURE = LbUtils.getParameter("SAVE_CAPTURE");
    public final static String CONTROLLERFOOTER = "</databaseChangeLog> \n";
    
    /**
     * The LinkedHashMap keeps insertion order, so loadCaptureTable loads types in this order,
     * passing each value as the rank. Ranks rise with the order but leave gaps. Types absent here,
     * such as CONSTRAINT, COMMENT and the role and system grants, are never loaded by
     * loadCaptureTable.
     */
    protected static Map<String,Integer> orderedTypesLong = Collections.unmodifiableMap(new LinkedHashMap<String,Integer>(){
     private static final long serialVersionUID = 1L;

    {
    	put(TYPE_SPEC,10);
    	put(TYPE_BODY,13);
    	put(SEQUENCE,15);
    	put(DIRECTORY,17);
    	put(CLUSTER,19);
    	put(TABLE,21);
    	put(MATERIALIZED_VIEW_LOG,23);
    	put(MATERIALIZED_VIEW,25);
    	put(VIEW,27);
    	put(REF_CONSTRAINT,29);
    	put(DIMENSION,31);
    	put(PACKAGE_SPEC,33);
    	put(FUNCTION,35);
    	put(PROCEDURE,37);
    	put(DB_LINK,39);
    	put(SYNONYM,41);
    	put(INDEX,42);
    	put(TRIGGER,45);
    	put(PACKAGE_BODY,47);
    	put(JOB,49);
    	put(PUBLIC_SYNONYM,51);
    	put(OBJECT_GRANT,53);
    }});
    
    /**
     * Taken once at construction and shared by the parse, sort, ExportRec and ORDS methods;
     * doSchemaExport and loadCaptureTable fetch the connection from the command again at each use
     * instead.
     */
    private final Connection conn;
    /**
     * Set only by doSchemaExport when SAVE_CAPTURE is ON; it controls the cloneCaptureTable
     * snapshots.
     */
    private boolean capture;

    public SchemaGenerator(){
        conn = LbUtils.getCommand().getConn().getUnderlyingConnection();    
    }
    
    /**
     * FileOutputStream replaces any existing file; the template is written as UTF-8 with its
     * {filename.xml} placeholder left as is.
     */
    public static void writeMasterLog(java.nio.file.Path path) throws IOException{
        try(
           OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(path.toFile()), StandardCharsets.UTF_8);){
            writer.write(getMasterLog());   
        }
    }
    
    /**
     * Fixed master changelog with one include whose file name is a literal placeholder, not filled
     * in here.
     */
    public static String getMasterLog(){
      return 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n" +
            "<databaseChangeLog\n" +
            "  xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"\n" +
            "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
            "  xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog\n" +
            "                      http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n" +
            "  <include file=\"{filename.xml}\"/> \n" +
            "</databaseChangeLog> \n"
            ;    
    }
   
    /**
     * Main workhorse to generate the schema
     * 
     * @return a map of file name->changeLog contents
     * @throws IOException
     * @throws LiquibaseException 
     * @throws ObjectNotFoundException 
     * @throws SQLException 
     * @throws NoSuchAlgorithmException 
     * @throws GenericLbException 
     */
    
    public Map<String, Object> doSchemaExport(boolean createFiles) throws IOException, LiquibaseException, ObjectNotFoundException, SQLException, NoSuchAlgorithmException, GenericLbException {
        // Runs before the try, so if creating the capture objects throws, the finally that drops
        // them is not reached.
        SchemaGeneratorUtils.createCaptureObjects();
        if ("ON".equals(SQLCL_SAVE_CAPTURE)){
            capture= true;
        }
        // Filled with relative file name to changelog text, plus the controller under
        // DEFAULT_CONTROLLER_NAME; it is returned whether or not files are written.
        HashMap<String,Object>ret = new HashMap();
        boolean pubSyns = LbUtils.getCommand().isFlagSet(LBOptions.Options.SYNONYMS);
        boolean grants = LbUtils.getCommand().isFlagSet(LBOptions.Options.GRANTS);
        // When files are written, sb stays null and the flag summary goes to the script context,
        // if there is one. Otherwise the summary and all StopWatch timings collect in sb.
        StringBuilder sb = null;
        if(createFiles){
            ScriptRunnerContext ctx = LbUtils.getContext(); 
            if (ctx !=null){
                ctx.write("\n"+Messages.getString("LB_FLAGS")+"\n");
                ctx.write(Messages.getString("LB_GRANTS")+"\t\t"+grants+"\n");
                ctx.write(Messages.getString("LB_SYNS")+"\t\t"+pubSyns+"\n"+"\n");
            }
        }else{
            sb = new StringBuilder();
            sb.append("\n"+Messages.getString("LB_FLAGS")+"\n");
            sb.append(Messages.getString("LB_GRANTS")+"\t\t"+grants+"\n");
            sb.append(Messages.getString("LB_SYNS")+"\t\t"+pubSyns+"\n");
        }
        // With SPLIT set, each changelog goes under a subfolder named after its lower-cased object
        // type.
        boolean split = LbUtils.getCommand().isFlagSet(ApexOptions.Symbol.SPLIT);
        try {
            // The stages must run in this order: load fills rows, the optional parse rewrites
            // them, sort orders them, and the read below depends on that order. Each snapshot is
            // saved under its stage name.
            loadCaptureTable(sb);
            if (capture){
                SchemaGeneratorUtils.cloneCaptureTable(LbUtils.getCommand().getConn().getUnderlyingConnection(),"exp_load"); 
            }
            // The option value is unboxed to boolean, so it must be set to a non-null Boolean.
            if ((boolean) LbUtils.getCommand().getOptionValue(LBOptions.Options.PERFORM_DETAIL_PARSE)){
                processCaptureTable(sb);
                if (capture){
                    SchemaGeneratorUtils.cloneCaptureTable(LbUtils.getCommand().getConn().getUnderlyingConnection(),"exp_process");
                }
            }
            sortCaptureTable(sb);
            if (capture){
                SchemaGeneratorUtils.cloneCaptureTable(LbUtils.getCommand().getConn().getUnderlyingConnection(),"exp_sort");
            }
            // Generate change logs for each row
           StopWatch stopWatch = new StopWatch("Method writeChangeLogs",sb);
            LinkedList<String>includes = new LinkedList();
            // Only columns 1 (name), 2 (type) and 4 (DDL CLOB) of this query are read; rows arrive
            // in the order the sort step left them.
            String writeFiles = QueryUtils.getXMLQueries().getQuery("writeCaptureTable",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
            try (PreparedStatement pstatement = LbUtils.getCommand().getConn().getUnderlyingConnection().prepareStatement(writeFiles);){
                ResultSet rs = pstatement.executeQuery();
                while (rs.next()){
                    String oName = rs.getString(1);
                    // These per-row option writes overwrite any OBJECT_NAME, OBJECT_TYPE, FILENAME
                    // and DDL the user gave, and the last row's values remain afterwards.
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_NAME,oName.toUpperCase());
                    String oType = rs.getString(2);
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE,oType.toUpperCase());
                    // For example, name EMP, type TABLE and change type xml give emp_table.xml;
                    // with SPLIT this becomes table/emp_table.xml, using the platform separator.
                    String fname = (oName+"_"+oType+"."+LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE)).toLowerCase();
                    String filename;
                    if (split){
                        filename = oType.toLowerCase()+File.separator+fname;
                    }else{
                        filename=fname;
                    }
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.FILENAME,filename);
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL,LiquibaseStringUtils.clobToString(rs.getClob(4)));
                    String changelog = getChangeLog();
                   
                    if(createFiles){
                        LbFileUtils.writeFile(LbUtils.getContext(),filename, changelog);
                    }
                    // Two rows that yield the same lower-cased file name leave only the later
                    // changelog in the map, while both entries stay in includes.
                    ret.put(filename, changelog);
                    // Adding to controller list
                    includes.add(filename);
                }
            }
           
            // Include entries follow the query's row order, so Liquibase applies the changelogs in
            // the sorted sequence.
            String controller = genLbController(includes);
            // write controller
            if(createFiles){
                // writeFile returns the name it used, and that name becomes the command's
                // CHANGELOG_FILE.
                String fileName = LbFileUtils.writeFile( LbUtils.getContext(),LBOptions.DEFAULT_CONTROLLER_NAME, controller);
                LbUtils.getCommand().setOptionValue(LBOptions.Options.CHANGELOG_FILE,fileName);
            }
            ret.put( LBOptions.DEFAULT_CONTROLLER_NAME, controller);
            // Reached only on success; if an exception is thrown, no end timing is recorded.
            stopWatch.end(sb);        
            return ret;
        }finally{
            // remove temp schema level objects created for schema generation
            SchemaGeneratorUtils.dropCaptureObjects();
        }
    }
    
    /**
     * Enumerate the objects and populate the capture table.
     * 
     * 
     * @throws SQLException
     */
    private void loadCaptureTable(StringBuilder sb) throws SQLException {
        ScriptRunnerContext ctx= LbUtils.getContext();
        boolean pubSyns = LbUtils.getCommand().isFlagSet(LBOptions.Options.SYNONYMS);
        boolean grants = LbUtils.getCommand().isFlagSet(LBOptions.Options.GRANTS);
        String filter = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.FILTER);
        StopWatch stopWatch = new StopWatch("Method loadCaptureTable",sb);
        // Parameter 1 is an output error message; parameters 2 and 3 carry rank and type, and 4 to
        // 20 carry the DDL transform settings, changelog table name and filter.
        String callLoadCapture = QueryUtils.getXMLQueries().getQuery("callLoadCapture",LbUtils.getCommand().getConn().getUnderlyingConnection()).getSql();
        try (CallableStatement statement = LbUtils.getCommand().getConn().getUnderlyingConnection().prepareCall(callLoadCapture);){
        	Map<String,Integer> orderedTypes = SchemaGenerator.orderedTypesLong;
        	// One CallableStatement is reused for every type. Under JDBC, bound values persist
        	// between executions, so only rank and type change on each pass.
        	statement.registerOutParameter(1, Types.VARCHAR);
        	for(Map.Entry<String,Integer >entry : orderedTypes.entrySet()){
        		String key = entry.getKey();
        		// Public synonyms load only when the SYNONYMS flag is set, and grants only when
        		// GRANTS is set.
        		if (PUBLIC_SYNONYM.equals(key) && pubSyns== false){
        		    continue;
        		}
        		if ((OBJECT_GRANT.equals(key) || SYSTEM_GRANT.equals(key)|| ROLE_GRANT.equals(key)) && grants== false){
        	         continue;   
        		}
        		Integer rank = entry.getValue();
        		statement.setInt(2, rank);
        		statement.setString(3, key);
        		// Parameters 4 to 20 are bound only when a ddl.parms parameter set exists in the
        		// context; each comes from that set's entry of the same name.
        		if (null != ctx.getParameterInstance().getParameters("ddl.parms")) {
        			statement.setString(4,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("BODY"));
        			statement.setString(5,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("CONSTRAINTS"));
        			statement.setString(6,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("CONSTRAINTS_AS_ALTER"));
        			statement.setString(7,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("FORCE"));
        			statement.setString(8,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("INHERIT"));
        			statement.setString(9,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("INSERT"));
        			statement.setString(10,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("PARTITIONING"));
        			statement.setString(11,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("PRETTY"));
        			statement.setString(12,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("REF_CONSTRAINTS"));
        			statement.setString(13,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SEGMENT_ATTRIBUTES"));
        			statement.setString(14,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SIZE_BYTE_KEYWORD"));
        			statement.setString(15,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SPECIFICATION"));
        			statement.setString(16,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("SQLTERMINATOR"));
        			statement.setString(17,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("STORAGE"));
        			statement.setString(18,(String) LbUtils.getContext().getParameterInstance().getParameters("ddl.parms").get("TABLESPACE"));
        			statement.setString(19, (String)LbUtils.getCommand().getOptionValue(LBOptions.Options.DATABASE_CHANGELOG_TABLE_NAME));
        			if (null != filter){
        				// Double quotes are stripped from the filter, so "EMP" is passed as EMP.
        				statement.setString(20, filter.replace("\"", ""));
        			} else {
        				statement.setString(20, null);
        			}
        		}
        		statement.executeUpdate();
        		// A non-null message from the procedure means that type failed to load; it is
        		// raised as an SQLException and stops the loop.
        		String retValue = statement.getString(1);
        		if (null!=retValue){
        			throw new SQLException(retValue);
        		}
                // Records one timing split per loaded type.
                stopWatch.split("Type - "+key,sb);
        	}
        }finally{
            stopWatch.end(sb);
        }
    }
    
  /**
   * Enumerate the Object for DBMS metadata callouts.
   * @throws IOException 
   * 
   * @throws SQLException
   */
    private void processCaptureTable( StringBuilder sb) throws SQLException , IOException {
        StopWatch stopWatch = new StopWatch("Method processCaptureTable",sb);
        String queryCaptureTable = QueryUtils.getXMLQueries().getQuery("queryCaptureTable",conn).getSql();
        try(PreparedStatement pstatement = conn.prepareStatement(queryCaptureTable);){
            ResultSet rs = pstatement.executeQuery();
            while (rs.next()){
                // Columns are read in this order: rank, type, seq, source CLOB, name, file name,
                // dependencies. loadDeps then reparses the record and updateBySeq writes it back,
                // committing row by row.
                ExportRec expRec = new ExportRec(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getClob(4),rs.getString(5),rs.getString(6),rs.getString(7));
                // get additional metadata and update table row
                loadDeps(expRec).updateBySeq();
            }
            // Inside the try, so it runs only when every row succeeds.
            stopWatch.end(sb);
        }
    }   
    
    /**
     * sort table 
     * @throws SQLException 
     * 
     */
    private void sortCaptureTable(StringBuilder sb) throws SQLException {
        StopWatch stopWatch = new StopWatch("Method sortCaptureTable",sb);
        String query =  QueryUtils.getXMLQueries().getQuery("callSortCapture",conn).getSql();
        try (CallableStatement statement = conn.prepareCall(query);) {
            statement.execute();
            stopWatch.end(sb);
        } catch (SQLException e) {
            // A failed sort is committed before the original error is logged and rethrown; if the
            // commit itself fails, that error is thrown instead and the sort error is not logged.
            try {
                conn.commit();
            } catch (SQLException e1) {
                Logger.warn(SchemaGenerator.class, e1);
                throw e1;
            }
            Logger.warn(SchemaGenerator.class, e);
            throw e;
        }
    }
   
    public String getChangeLog(String cType) throws ObjectNotFoundException, DatabaseException, SQLException, NoSuchAlgorithmException, GenericLbException{
        ChangeSetFactory factory = new ChangeSetFactory();
        // Null or empty falls back to XML. The comparison is exact and case-sensitive, so a value
        // such as "xml" falls through to the UnsupportedOperationException.
        if (null!=cType  && !cType.isEmpty()){
            if (cType.equals("SQL")){
               return  factory.getChangeGenerator(ChangeSetFactory.TYPE.SQL.toString()).getChange();
             }else if (cType.equals("YAML")){
                 return  factory.getChangeGenerator(ChangeSetFactory.TYPE.YAML.toString()).getChange();
             }else if (cType.equals("JSON")){
                 return  factory.getChangeGenerator(ChangeSetFactory.TYPE.JSON.toString()).getChange();
             }else if (cType.equals("XML")){
                return  factory.getChangeGenerator(ChangeSetFactory.TYPE.XML.toString()).getChange();
            }else{ 
              throw new UnsupportedOperationException("\nERROR: "+cType+" is not a supported change format please adjsut your CHANGE_TYPE.");
            }
        }else {
            return  factory.getChangeGenerator(ChangeSetFactory.TYPE.XML.toString()).getChange();
        }
    }
    
    /**
     * Uses the command's CHANGE_TYPE option, which doSchemaExport also lower-cases to form each
     * file extension.
     */
    public String getChangeLog() throws ObjectNotFoundException, DatabaseException, NoSuchAlgorithmException, SQLException, GenericLbException{
        
        String cType = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE);
        return getChangeLog(cType);
        
    }

    /**
     * Holds one capture-table row in memory. It is an inner class so that setSource, getDDL and
     * updateBySeq can use the outer connection; seq identifies the row to update.
     */
    public class ExportRec{
        int rank;
        String oType;
        int seq;
        Clob source;
        String oName;
        String fName;
        String deps;
        
        public ExportRec(int rank,String oType,int seq,Clob source, String oName,String fName,String deps){
            this.rank=rank;
            this.oType = oType;
            this.seq=seq;
            this.source=source;
            this.oName = oName;
            this.fName = fName;
            this.deps = deps;
        }
        
        public void setSource(String source) throws SQLException{
            // Wraps the new text in a fresh CLOB created on the shared connection, replacing the
            // reference read from the result set.
            Clob sourceClob = conn.createClob();
            sourceClob.setString(1,source);
            this.source = sourceClob; 
        }
        
        public void setObjName(String oName){
            this.oName=oName;
        }
        
        public String getDDL() throws SQLException, IOException{
        	// Types keyed in ddlChangeTypes already hold DDL text, which is trimmed and has
        	// "REFERENCING FOR EACH ROW" removed. Any other type holds SXML and is converted by
        	// DbmsMetaUtils after OBJECT_TYPE is set to that type. getSubString is 1-based and
        	// reads the whole CLOB.
        	if (SchemaGenerator.ddlChangeTypes.containsKey(oType)){
        		return LiquibaseStringUtils.trim(LiquibaseStringUtils.clobToString(source)).replace("REFERENCING FOR EACH ROW", "");
        	}else{
        	    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE, oType);
        		return DbmsMetaUtils.getDdlFromSxml(conn, source.getSubString(1, (int) source.length()).trim(), oType);
        	}
        }
        
        /**
         * Writes source, name, file name, dependencies and type back to the row matching seq. Each
         * row is committed on its own; on failure the transaction is rolled back and the error
         * rethrown.
         */
        public void updateBySeq() throws SQLException{
            String updateCaptureTable = QueryUtils.getXMLQueries().getQuery("updateCaptureTablebySeq",conn).getSql();
            try(PreparedStatement update = conn.prepareStatement(updateCaptureTable)){
                update.setClob(1, source);
                update.setString(2, oName);
                update.setString(3, fName);
                update.setString(4, deps);
                update.setString(5, oType);
                update.setInt(6, seq);
                update.executeUpdate();
                conn.commit();
            }catch(SQLException e){
                Logger.warn(SchemaGenerator.class, e);
                conn.rollback();
                throw e;
            }
        }
        
        public Clob getSource(){
            return source;
        }

        public void setDeps(String deps) {
            this.deps=deps;
        }
        
    }
    
    private  ExportRec loadDeps(ExportRec expRec) throws SQLException, IOException{
        String ddl = null;
        try{
            // Logs the failure and rethrows it; the method's throws clause still covers only
            // SQLException and IOException.
            ddl=expRec.getDDL();
        }catch(Exception e){
            Logger.warn(SchemaGenerator.class, e);
            throw e;
        }
        // The first recognized object name, without quotes, replaces the record's name. Referenced
        // types are upper-cased and unquoted; for example "Emp" becomes EMP.
        SqlRecognizer recognizer = new SqlRecognizer(ddl);
        List<String> names = recognizer.getObjectNames();
        List<String> deps = recognizer.getReferencedTypes();
        List<String> cleandep = new LinkedList<>();
        if(null!=names && !names.isEmpty()){
            expRec.setObjName(names.get(0).replace("\"", ""));
        }
        for (String dep : deps){
           cleandep.add(dep.toUpperCase().replace("\"", ""));
        }
        String depList=Joiner.on(",").join(cleandep);
        
        String finalList;
        // keep the dependency list within 4000 characters, cut at the last complete entry
        if ( depList.length()>4000){
            String truncated = depList.substring(0, 4000);
            int lastComma = truncated.lastIndexOf(",");
            finalList= lastComma >= 0 ? truncated.substring(0, lastComma) : truncated;
        }else{
            finalList=depList;
        }
        expRec.setDeps(finalList);
        return expRec;
    }
        
    /**
     * Header, then one include per file in list order, then CONTROLLERFOOTER, which closes the
     * element the header opens.
     */
    public String genLbController(List<String>files){
        StringBuilder sb = new StringBuilder();
        sb.append(genControllerHeader());
        for (String file : files){
            sb.append(genControllerInclude(file));
        }
        sb.append(CONTROLLERFOOTER);
        return sb.toString();
    }
    
    private String genControllerHeader(){
        
      // Adds ApexUtils comment blocks for the ddl.parms settings before opening databaseChangeLog,
      // which also declares the n0 extension namespace.
      return 
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+ 
            ApexUtils.commentParamSettings("ddl.parms", ApexUtils.Position.TOP) +"\n" +
            ApexUtils.commentParamSettings(null,ApexUtils.Position.BOTTOM)+"\n" +
            "<databaseChangeLog \n"+
            "        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n"+                      
            "        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n"+
            "        xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n"+
            "        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n" +
            "        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n";
    }
  
    private String genControllerInclude(String filename){   
        String cleanFileName = filename;
        // prependCD("") yields the context's current-directory prefix; removing it makes the
        // include path relative to the controller.
        if (filename.contains(LbUtils.getContext().prependCD(""))){
            cleanFileName = filename.replace(LbUtils.getContext().prependCD(""),"");
        }
        // Replace slashes for cross-platform compatibility
       cleanFileName =   cleanFileName.replace("\\", "/");  
       String include ="  <include file=\"%FILE%\"/> \n";
       return LiquibaseStringUtils.replaceVal("%FILE%", cleanFileName, include);
    } 
    
    public String getOrdsModuleChangeLog() throws SQLException{
        
        String module = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.MODULE_NAME);
        // Both options are exclusion flags: true binds 1, and the block's CASE turns 1 into false
        // for the matching include parameter.
        boolean enable = (boolean) LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_ENABLE_SCHEMA);
        boolean privs= (boolean) LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_PRIVS);
        String ordsQuery ="begin ? := ords_metadata.ords_export.export_module(P_MODULE_NAME => ?,"
        + " P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end,"
        + " P_INCLUDE_PRIVS => case when ?=0 then true else false end); end;";
        
        String changeLog;
        try (CallableStatement stmt = conn.prepareCall(ordsQuery);){
            stmt.registerOutParameter(1, Types.CLOB);
            stmt.setString(2,module);
            stmt.setInt(3,enable?1:0);
            stmt.setInt(4, privs?1:0);
    
            // Any failure in the call or in building the changelog is logged and reported, and
            // then null is returned instead of thrown.
            try{
                    stmt.execute();
                    Clob script = stmt.getClob(1);
                    // Names the single change ORDS with type SCRIPT and puts the exported script
                    // in DDL before generating the changelog.
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_NAME,"ORDS");
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE,"SCRIPT");
                    LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL,LiquibaseStringUtils.clobToString(script));
                    changeLog = getChangeLog();
            }catch (Exception e1){
                Logger.warn(SchemaGenerator.class, e1);
                LbUtils.report(e1.getLocalizedMessage());
                return null;
            }
        }
        return changeLog;
    }

    public String getOrdsSchemaChangeLog() throws SQLException , IOException, DatabaseException, NoSuchAlgorithmException, ObjectNotFoundException, GenericLbException {

        // The same exclusion mapping as getOrdsModuleChangeLog applies: a true flag binds 1 and
        // becomes false in the PL/SQL block.
        boolean enable = (boolean) LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_ENABLE_SCHEMA);
        boolean privs= (boolean) LbUtils.getCommand().getOptionValue(LBOptions.Options.EXCLUDE_PRIVS);
        String ordsQuery ="begin ? := ords_metadata.ords_export.export_schema("
        + "P_INCLUDE_ENABLE_SCHEMA => case when ?=0 then true else false end ,"
        + " P_INCLUDE_PRIVS => case when ?=0 then true else false end); end; ";

        try (CallableStatement stmt = conn.prepareCall(ordsQuery);){
            stmt.registerOutParameter(1, Types.CLOB);
            stmt.setInt(2, enable?1:0);
            stmt.setInt(3, privs?1:0);
            // Only a failed call is caught and turned into a null result; errors while reading the
            // CLOB or generating the changelog propagate to the caller.
            try {
                stmt.execute();
            } catch (Exception e) {
                LbUtils.report("No Ords Metadata found please verify your information. "+e.getLocalizedMessage());
                return null;
            }
            Clob script = stmt.getClob(1);
            LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_NAME,"ORDS");
            LbUtils.getCommand().setOptionValue(LBOptions.Options.OBJECT_TYPE,"SCRIPT");
            LbUtils.getCommand().setOptionValue(LBOptions.Options.DDL,LiquibaseStringUtils.clobToString(script));
            return getChangeLog();
        }
    }

}
