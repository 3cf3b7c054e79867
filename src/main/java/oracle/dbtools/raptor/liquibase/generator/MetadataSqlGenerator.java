/*
 * Builds Liquibase SQL for Oracle object statements, for both the create and the drop side, from
 * either raw DDL source or SXML documents. On the create side, plain source gets a CREATE [OR
 * REPLACE] prefix when it needs one. SXML becomes either full create DDL or an alter script
 * against the live object. On the drop side, a definition saved in the actions log is replayed
 * when one exists; otherwise a type-specific undo or a generic DROP is built. Most results pass
 * through metadata_cleanup, which rewrites DDL per object type, strips EDITIONABLE on old
 * databases, fixes terminators and swaps in an owner placeholder.
 */
package oracle.dbtools.raptor.liquibase.generator;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import liquibase.Scope;
import liquibase.change.Change;
import liquibase.database.Database;
import liquibase.database.core.OracleDatabase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;
import liquibase.executor.Executor;
import liquibase.executor.ExecutorService;
import liquibase.executor.LoggingExecutor;
import liquibase.sql.Sql;
import liquibase.sql.UnparsedSql;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.AbstractOracleStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunApexScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOracleScriptStatement;
import oracle.dbtools.raptor.liquibase.ext.ora.statement.RunOrdsScriptStatement;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.liquibase.util.QueryUtils;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.util.Logger;

import org.apache.commons.lang3.StringUtils;

public class MetadataSqlGenerator {

	// uses metadata_cleanup to fix the source
    public static Sql[] getCreateSqlPlSql(AbstractOracleStatement statement,Database database) {
        StringBuilder sql = new StringBuilder();
        try{
            ScriptRunnerContext ctx=  LbUtils.getContext();
            // The prefix is added only when the type is not a grant, job or comment and the first
            // 15 upper-cased characters hold neither CREATE nor ALTER; e.g. source PROCEDURE P AS
            // ... with replaceIfExists true becomes CREATE OR REPLACE PROCEDURE P AS ....
            if(!"ROLE_GRANT".equals(statement.getObjectType()) && 
                    !"SYSTEM_GRANT".equals(statement.getObjectType()) &&
                    !"OBJECT_GRANT".equals(statement.getObjectType()) && 
                    !"JOB".equals(statement.getObjectType()) && 
                    !"COMMENT".equals(statement.getObjectType()) &&
                    !(
                            StringUtils.left(statement.getSource().toUpperCase(), 15).contains("CREATE")||
                            StringUtils.left(statement.getSource().toUpperCase(), 15).contains("ALTER")
                    )){
                sql.append("CREATE ");
                // getReplaceIfExists is a boxed Boolean, and the null check keeps a null from
                // unboxing.
                if(null!=statement.getReplaceIfExists()&&statement.getReplaceIfExists()){
                	sql.append("OR REPLACE ");
                }
            }
            sql.append(statement.getSource());
       		String outSql = sql.toString();
       		// A slash glued onto END; is dropped in both upper and lower case, leaving a plain
       		// END;.
       		if (outSql.contains("END;/") ) {
       			outSql = outSql.replaceAll("END;/", "END;");
       		}
       		if (outSql.contains("end;/") ) {
       			outSql = outSql.replaceAll("end;/", "end;");
       		}
            // Puts a slash line before every line that begins with ALTER, separating it from the
            // statement before it.
            if (outSql.contains("\nALTER") ) {
            	outSql = outSql.replaceAll("\nALTER", "\n/ \nALTER");
       		}
            if (outSql.contains("\nalter") ) {
            	outSql = outSql.replaceAll("\nalter", "\n/ \nalter");
       		}
            // \"\" is the owner name at this point
            outSql = metadata_cleanup(statement, outSql, ctx, database);
            // Cleanup returns null for empty input, so a null or blank result becomes a
            // comment-only statement and callers still get exactly one Sql.
            if(null == outSql || outSql.trim().isEmpty()){
            	return new Sql[]{new UnparsedSql("-- object is the same nothing to do")};
            }
            return new Sql[]{new UnparsedSql(outSql)};
        }catch(Exception e){
            // log a warning and rethrow
            Logger.warn(MetadataSqlGenerator.class, e);
            throw e;
        }       
    }

	/**
	 * Cleans up the generated DDL into a more canonical form.
	 */
	private static String metadata_cleanup(AbstractOracleStatement stmt, String sql, ScriptRunnerContext ctx, Database database) {
		// Null or empty input gives null, which each caller turns into its own nothing-to-do
		// comment.
		if(null == sql || sql.isEmpty()){
			return null;
		}
		String fixed = sql;
		if ("TABLE".equals(stmt.getObjectType()) ) {
			// remove the last comma in the create
			fixed = fixed.replaceAll(",\\s+\\);", ");\n");
			
			fixed = fixed.replaceAll("COMPRESS Y ENABLE", "COMPRESS ENABLE");
			
		    // The match runs on the original sql. It is applied only when it splits into exactly
		    // three words; e.g. TABLESPACE USERS followed by a newline and ALTER becomes
		    // TABLESPACE USERS;, a newline, then ALTER. An empty tablespace word gives only two
		    // words, so nothing changes.
		    String pattern = "TABLESPACE\\s(\\S*)\\s*ALTER";
	    	Pattern r = Pattern.compile(pattern); 
			Matcher m = r.matcher(sql);
			if(m.find() ){
				String changeMe = m.group(0);
				String[] words = changeMe.split("\\s+");
				if(3 == words.length){
					changeMe = words[0] + " " + words[1] +";\n" + words[2];
					fixed = fixed.replace(m.group(0), changeMe);
				}
				
			}
			// if the source holds both a drop column and a drop constraint,
			// put the drop constraint first, each ended by a '/'
	    	String[] sqls = sql.split("/");
	    	// Only a source that splits into exactly two parts on '/' is checked; trailing empty
	    	// parts are dropped by split. The reordered result is built from the raw parts of sql,
	    	// so the table edits made above to fixed are not carried into it.
	    	if(2 == sqls.length){
	    		CharSequence firstSql = sqls[0].trim();
	    		CharSequence secondSql = sqls[1].trim();
	    		
	    		if( Pattern.matches("ALTER TABLE\\s\\S*\\sDROP CONSTRAINT.*", secondSql) &&
	    			Pattern.matches("ALTER TABLE\\s\\S*\\sDROP \\(.*", firstSql)
	    			
		    	    ){
	    			fixed = sqls[1] + System.lineSeparator() +"/" + System.lineSeparator() + sqls[0] + System.lineSeparator() + "/" + System.lineSeparator();
		    		
		    	}
	    	}
			
		}
		if ("DB_LINK".equals(stmt.getObjectType())) {
			fixed = fixed.replace("VALUES ':1'", "\"<PASSWORD>\""); 
		}
		if ("VIEW".equals(stmt.getObjectType())) {
	        // (?s) lets a match span lines; each removed run starts at an opening parenthesis,
	        // contains an empty quoted name and ends one character after a closing parenthesis.
	        fixed = fixed.replaceAll("(?s)(\\(.+?\"\".+?\\).+?)", ""); //remove  \"\". from sites. 
		}
		// triggers: split a following ALTER TRIGGER off the body
		if ("TRIGGER".equals(stmt.getObjectType())) {
	    	// The jdbc executor comes from the current Liquibase scope. The slash-and-comment tail
	    	// is added only when it is a LoggingExecutor, that is, when SQL is being written out
	    	// rather than run.
	    	Executor exec = Scope.getCurrentScope()
	    	         .getSingleton(ExecutorService.class)
	    	         .getExecutor("jdbc", database);
	    	// e.g. END; then a newline and ALTER TRIGGER T ENABLE becomes END;, a slash line, then
	    	// ALTER TRIGGER T ENABLE.
	    	fixed = fixed.replaceAll("END;\\s*ALTER TRIGGER", "END;\n/\nALTER TRIGGER");
	    	if (exec instanceof LoggingExecutor){
		   	    if(fixed.trim().endsWith("/")){
		    		// A trailing slash and any whitespace after it become the slash, spaces, a
		    		// newline and "--". Since the text then ends in "--", the ';' step below can
		    		// append its ';' after it when the type is in ddlChangeTypes.
		    		fixed = fixed.replaceAll("/\\s*$", "/     \n--");
		    	}else{
		    		fixed = fixed + "\n/     \n--";
		    	}
		    }
		}
		boolean no_edition = false;
        // Needs a non-null context with a current connection. A version below 13 removes every
        // "EDITIONABLE " from the text, e.g. CREATE OR REPLACE EDITIONABLE PACKAGE becomes CREATE
        // OR REPLACE PACKAGE.
        Version ver =  VersionTracker.getDbVersion(DefaultConnectionIdentifier.createIdentifier(ctx.getCurrentConnection()));
		if (0 > ver.compareTo(new Version("13"))){ // less than 13 remove edition
			no_edition = true;
		}
		if(no_edition){
			fixed = fixed.replace("EDITIONABLE ", "");
		}
        // strip trailing ';' and add a single one back only for ddl
        while(fixed.trim().endsWith(";")){
            // Drops one character per pass while the trimmed text ends in ';', so trailing
            // whitespace goes first; e.g. X;; plus a newline loses the newline, then both
            // semicolons, leaving X.
            fixed = fixed.substring(0, fixed.length() -1);
        }
        // Text ending in '/' gets no ';', so blocks closed by a slash are left as they are.
        if(SchemaGenerator.ddlChangeTypes.containsKey(stmt.getObjectType()) && ! fixed.trim().endsWith("/")){
       		fixed = fixed.concat(";");
        }
        // packages need a forward slash when a build command is run.
        if("PROCEDURE".equals(stmt.getObjectType()) ||
           "FUNCTION".equals(stmt.getObjectType()) ||
           "PACKAGE_SPEC".equals(stmt.getObjectType()) ||
           "PACKAGE_BODY".equals(stmt.getObjectType())){
	    	// Same LoggingExecutor tail as for triggers, but it runs after the ';' step, so these
	    	// four types end with the slash line and "--" and nothing after.
	    	Executor exec = Scope.getCurrentScope()
	    	         .getSingleton(ExecutorService.class)
	    	         .getExecutor("jdbc", database);
	    	if (exec instanceof LoggingExecutor){
		    	if(fixed.trim().endsWith("/")){
		    		fixed = fixed.replaceAll("/\\s*$", "/     \n--");
		    	}else{
		    		fixed = fixed + "\n/     \n--";
		    	}
	    	}
        }
        String schema = null;
        try{
        	// Any failure here leaves schema null, which takes the branch that returns the two
        	// changelog objects unchanged.
        	schema = ctx.getCurrentConnection().getSchema();
        }catch(Exception e){
        	schema = null;
        }
        // For the changelog table and view, the method returns early and skips the owner
        // placeholder step. With a known schema, TABLE "".DATABASECHANGELOG_ACTIONS becomes TABLE
        // DATABASECHANGELOG_ACTIONS.
        String tab = database.getDatabaseChangeLogTableName() +"_ACTIONS";
        String view = database.getDatabaseChangeLogTableName() +"_DETAILS";

        if(null != schema && !schema.isEmpty()){        
	        if(tab.equals(stmt.getObjectName()) ){
	        	return fixed.replace("TABLE \"\".", "TABLE ");
	        }
	        if(view.equals(stmt.getObjectName()) ){
	        	return fixed.replace("VIEW \"\".", "VIEW ");
	        }
        }else{
	        if(tab.equals(stmt.getObjectName()) ){
	        	return fixed;
	        }
	        if(view.equals(stmt.getObjectName()) ){
	        	return fixed;
	        }
        }
        // replace an owner other than the current schema with the %USER_NAME% placeholder
        if(null != schema && !Objects.equals(stmt.getOwnerName(), schema)){
        	// Pattern.quote keeps the names literal, and the optional quote groups are kept
        	// through $1 and $2; e.g. owner HR and object EMP turn "HR"."EMP" into
        	// "%USER_NAME%"."EMP".
        	fixed = fixed.replaceAll("(\"?)"+Pattern.quote(stmt.getOwnerName())+"(\"?)(\\.\"?"+Pattern.quote(stmt.getObjectName())+"\"?)", "$1%USER_NAME%$2$3");
        }
		return fixed;       
        
	}

	/**
	 * Views, and objects not found in the resolved schema, get full create DDL from the SXML;
	 * existing objects get an alter script from the live object's SXML to the target. Failures are
	 * logged and rethrown as their root cause.
	 */
	public static Sql[] getCreateSqlSxml(AbstractOracleStatement stmt,Database database) throws Exception{
        try {
                ScriptRunnerContext ctx=  LbUtils.getContext();
                Connection conn;
                if(ctx != null){
                    conn =  ctx.getCurrentConnection();
                }else{
                    conn = null;
                }
                String oName = stmt.getObjectName();
                String oType = stmt.getObjectType();
                String destXml = stmt.getSource();
                String sql;
                boolean exists = QueryUtils.doesObjectExist(conn, oName, oType,LbUtils.getUserSchema(stmt.getOwnerName(),database.getDefaultSchemaName()));
                if ("VIEW".equalsIgnoreCase(oType) || exists == false ) {
                	sql = DbmsMetaUtils.getDdlFromSxml(conn, destXml, oType);
                }else {
                	String sourceXml = DbmsMetaUtils.getObjectFromDb(conn , stmt.getObjectType(), stmt.getObjectName());
                	sql = DbmsMetaUtils.getAlterDdl(conn, sourceXml, destXml,stmt.getObjectType());
                	// an ORA- error reported in the generated alter ddl
                	Pattern p = Pattern.compile("(?s)^--\\s(ORA-[0-9][0-9][0-9][0-9][0-9]):\\s(.*)/");
                    // requireNonNullElse lets a null alter result reach the null check below
                    // instead of failing in the matcher.
                    Matcher m = p.matcher(Objects.requireNonNullElse(sql, ""));

                    if (m.find()) {  
        		        String err = m.group(1);
        		        String msg = m.group(2);
        		        throw new SQLException(msg, err);
                	}
                	if (sql == null ) {
                		sql = "-- Objects are the the same, no work to do";
                	}
               }
               sql= metadata_cleanup(stmt, sql, ctx, database);

               if(null == sql || sql.isEmpty()){
                       sql =  "-- object is the same nothing to do";
               }
               
	            sql = LiquibaseStringUtils.trimEndofSql(sql);
               return new Sql[]{new UnparsedSql(sql)};
	    } catch (Exception e) {
            // log a warning and rethrow the root cause
            Logger.warn(MetadataSqlGenerator.class,LbUtils.getRoot(e));
			throw LbUtils.getRoot(e);
        }
	}
	
	/**
	 * Script statements yield null. Otherwise, when this is not a forward change, the object's
	 * earlier definition from the actions log is replayed. Without a saved definition, a
	 * type-specific undo or getDrop is used.
	 */
	public static Sql[] getDropSqlPlSql(AbstractOracleStatement statement,Database database ){
        StringBuilder sql = new StringBuilder();
        String oName = null;
        String action = null;
        if(statement instanceof RunOracleScriptStatement || statement instanceof RunApexScriptStatement || statement instanceof RunOrdsScriptStatement){
            // doesnt allow empty
            return null;
        }else{
            try{
                Connection conn =  ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
                ScriptRunnerContext ctx=  LbUtils.getContext();
                // Null and the %OBJECT_NAME% placeholder leave oName null, and that null is what
                // the JOB lookup receives.
                if(null != statement.getObjectName() && !"%OBJECT_NAME%".equals(statement.getObjectName())){
                    oName = statement.getObjectName(); 
                }
                try{
                    // A failed actions-log read is logged and treated as no saved definition, so
                    // the fallbacks below run.
                    action = isForwardChange(statement) ? null : QueryUtils.getXmlFromActionsLog( conn, statement,database);
                }catch(Exception e){
                    Logger.warn(MetadataSqlGenerator.class, e);
                }
                if ( null != action && !action.isEmpty() ) {
	            	// db links are not rolled back from the actions log
	            	if("DB_LINK".equals(statement.getObjectType()) ){
	            		return new Sql[]{new UnparsedSql("-- object is the same nothing to do")};
	            	}else{
	            		// replaceIfExists is unboxed directly here, so it must be non-null. Every
	            		// CREATE in the saved text is rewritten, e.g. CREATE PACKAGE becomes
	            		// CREATE OR REPLACE PACKAGE.
	            		if(statement.getReplaceIfExists() && !action.toUpperCase().contains("CREATE OR REPLACE")){
	            			action = action.replace("CREATE", "CREATE OR REPLACE");
	            		} 
	                    action = metadata_cleanup(statement, action, ctx, database);
	                    sql.append(action);

	            	}
	            }else{
	            	if ("JOB".equals(statement.getObjectType())){
	                    // e.g. subtype JOB and name J1 give BEGIN DBMS_SCHEDULER.drop_job
	                    // (job_name => 'J1' ,FORCE=>TRUE); end;. A null subtype leaves the builder
	                    // empty, which returns an empty UnparsedSql.
	                    String subType = QueryUtils.getSchedulerObjectType( oName,database);
	                    if ( null != subType){
	                    	sql.append("BEGIN DBMS_SCHEDULER.drop_")
	                    		.append(subType.toLowerCase())
	                    		.append(" (")
	                    		.append(subType.toLowerCase())
	                    	    .append("_name => '")
	                    	    .append(oName)
	                    	    .append("' ,FORCE=>TRUE); end;");
	                    }
	            	} else if ("COMMENT".equals(statement.getObjectType())) {
	            		if (null != statement.getSource()) {
	            			// The greedy pattern blanks everything from a line's first quote to
	            			// its last, e.g. COMMENT ON TABLE T IS 'x' becomes COMMENT ON TABLE T
	            			// IS '', and then the statement end is trimmed.
	            			sql.append(LiquibaseStringUtils.trimEndofSql(statement.getSource().replaceAll("\'.*\'", "\'\'")));
	            		}  	
	            	} else if ("REFCONSTRAINT".equalsIgnoreCase(statement.getObjectType())) {
	            		String dropsql = statement.getSource();
	            		if (null != dropsql) {
	            			// The text is cut at loc-1, dropping the space before FOREIGN KEY;
	            			// e.g. ALTER TABLE "A"."T" ADD CONSTRAINT "FK1" FOREIGN KEY ("C") ...
	            			// gives ALTER TABLE "A"."T" DROP CONSTRAINT "FK1". The source must
	            			// contain FOREIGN KEY, or the negative index throws.
	            			dropsql = replaceKeyword(dropsql, "ADD", "DROP");
	            			 int loc = dropsql.indexOf("FOREIGN KEY");
	            			sql.append(dropsql, 0, loc-1);
	            		}
	            	} else if ("GRANT".equalsIgnoreCase(statement.getObjectType())) {
	            		// GRANT SELECT ON "OWNER"."TABLE" TO "GRANTEE";
	            		String dropsql = statement.getSource();
	            		if (null != dropsql) {
	            			// e.g. GRANT SELECT ON "O"."T" TO "U" becomes REVOKE SELECT ON "O"."T"
	            			// FROM "U"; a grantee like "TOM" is untouched because of the quote
	            			// guard.
	            			dropsql = replaceKeyword(dropsql, "GRANT", "REVOKE");
	            			dropsql = replaceKeyword(dropsql, "TO", "FROM");
	            			sql.append(dropsql);
	            		}
		            } else {
		                // For a non-Oracle database, getDrop returns null, and appending it writes
		                // the text "null", which the check below turns into the no-op comment.
		                sql.append(getDrop(statement,database));
		            }
	            }
	    		String outSql = sql.toString();
	    		if ("null".equals(outSql) || null == outSql) {
	            	return new Sql[]{new UnparsedSql("-- object is the same nothing to do")};
	    		}
	            return new Sql[]{new UnparsedSql(outSql)};

            }catch(Exception e){
                // log a warning and rethrow
                Logger.warn(MetadataSqlGenerator.class,e);
            	throw e;
            }
        }       
    }
	
	// a drop that its own changeset runs forward drops its object: the action log holds the object from before that changeset, for its rollbacks
	private static boolean isForwardChange(AbstractOracleStatement statement) {
		Change change = statement.getChange();
		// Compares by identity, so the change counts as forward only when that exact object is in
		// its own changeset's list.
		return null != change && null != change.getChangeSet() && change.getChangeSet().getChanges().stream().anyMatch(c -> c == change);
	}

	// the keyword, not a name holding its letters: no letter, digit, _, $, # or quote next to it
	private static String replaceKeyword(String sql, String keyword, String replacement) {
		// Case-sensitive; e.g. keyword ADD in ADD_COL ADD gives ADD_COL DROP, and a lower-case add
		// is left alone.
		return sql.replaceAll("(?<![\\w$#\"])" + keyword + "(?![\\w$#\"])", replacement);
	}

	/**
	 * Maps the type through typeNameTransform when it has an entry; e.g. a TABLE EMP with no entry
	 * gives DROP TABLE "%USER_NAME%"."EMP" CASCADE CONSTRAINTS. Non-Oracle databases get null.
	 */
	private static String getDrop(AbstractOracleStatement statement, Database database) {
		if(!(database instanceof OracleDatabase)){ 
			return null;
		}
		StringBuilder sql = new StringBuilder();
		sql.append("DROP ");
		if (SchemaGenerator.typeNameTransform.containsKey(statement.getObjectType())) {
			sql.append(SchemaGenerator.typeNameTransform.get(statement.getObjectType())).append(" ");
		}else {
			sql.append(statement.getObjectType()).append(" ");
		}
		sql.append("\"").append("%USER_NAME%").append("\".");
		sql.append("\"").append(statement.getObjectName()).append("\"");

		if ("TABLE".equals(statement.getObjectType())) {
			sql.append(" CASCADE CONSTRAINTS");
		}
		return sql.toString();
	}

	/**
	 * Materialized view logs get a DROP cut from their own create DDL. Other objects get an alter
	 * script from the live SXML back to the logged SXML, or getDrop when there is no log entry or
	 * this is a forward change.
	 */
	public static Sql[] getDropSqlSxml(AbstractOracleStatement statement,Database database) throws SQLException , IOException, DatabaseException{
        StringBuilder sql = new StringBuilder();
        try{
                Connection conn =  ((JdbcConnection) database.getConnection()).getUnderlyingConnection();
                ScriptRunnerContext ctx=  LbUtils.getContext();
                String oType = statement.getObjectType();
                //If we just create/drop a master table the materialized view log need the do nothing drop
            	String outSql;
		    	if("MATERIALIZED_VIEW_LOG".equals(oType)){
		    		String create = DbmsMetaUtils.getDdlFromSxml(conn, statement.getSource(), statement.getObjectType());
	    			// Every CREATE becomes DROP. The text is then kept up to and including the
	    			// position nthOccurrence gives for the fourth double quote, which ends the
	    			// second quoted name in ON "HR"."EMP".
	    			String drop = create.replace("CREATE", "DROP");
	    			int loc = LiquibaseStringUtils.nthOccurrence(drop, '"', 4);
	    			drop = drop.substring(0, loc+1);
	    			outSql = drop;
	    		}else {
		    		String dbXml = DbmsMetaUtils.getObjectFromDb(((JdbcConnection) database.getConnection()).getUnderlyingConnection() , statement.getObjectType(), statement.getObjectName());
	
	                // get from actions
	                String logSxml = isForwardChange(statement) ? null : QueryUtils.getXmlFromActionsLog(  conn, statement,database);
                    if(null == logSxml || logSxml.trim().isEmpty()){
                        sql.append( getDrop(statement,database) );
                    }else{
                        // supports drop schema
                        sql.append(DbmsMetaUtils.getAlterDdl(conn, dbXml, logSxml,statement.getObjectType()));
                    }
                    outSql = metadata_cleanup(statement, sql.toString(), ctx, database);
	    		} 
	    		if ("null".equals(outSql) || null == outSql) {
	            	return new Sql[]{new UnparsedSql("-- object is the same nothing to do")};
	    		}
	            return new Sql[]{new UnparsedSql(outSql)};

            }catch(Exception e){
                // log a warning and rethrow
                Logger.warn(MetadataSqlGenerator.class,e);
            	throw e;
            }
    }
	
}
