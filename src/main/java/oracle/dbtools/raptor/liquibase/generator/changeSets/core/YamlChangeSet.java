/*
 * Builds a Liquibase YAML changelog with one changeSet for one database object, by filling the
 * %...% placeholders of a text template with values from the inherited getData() record. getChange
 * picks the change type from the object type and name, and indents the DDL into a YAML block
 * scalar. It then adds failOnError, replaceIfExists, context, label and run options. Last, it
 * swaps the schema qualifier in front of the object name for %USER_NAME%. The template is an
 * instance field that getChange overwrites step by step.
 */
package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;

public class YamlChangeSet extends AbstractChangeSet {

	/**
	 * Optional placeholders such as %FAILONERROR% and %SOURCE_TYPE% get their own trailing newline
	 * from the replacement text, so replacing one with "" leaves no blank line.
	 */
	String rawchange="databaseChangeLog:\n"+
			 "-  changeSet:\n"+
			  "    id:  %ID%\n"+
			  "    author:  %AUTHOR%\n"+
              "%FAILONERROR%"+
			  "%CONTEXTS%"+
			  "%LABELS%"+
			  "%RUNOPTIONS%"+
			  "    changes:\n"+
			  "    -  %CHANGE_TYPE%:\n"+
			  "        objectName: \"%OBJECT_NAME%\"\n"+
			  "        objectType: \"%OBJECT_TYPE%\"\n"+
			  "        ownerName: \"%OWNER_NAME%\"\n"+
			  "%SOURCE_TYPE%"+
			  "%REPLACEXISTS%"+
			  "        source: |2\n%SOURCE%\n";

	public YamlChangeSet() throws ObjectNotFoundException, DatabaseException {
		super();
	}

	/**
	 * Each step reassigns rawchange, so after the first call the field holds filled text with no
	 * placeholders left, and a second call on the same instance starts from that text.
	 */
	@Override
	public String getChange() throws NoSuchAlgorithmException  {
		String schema = getData().getSCHEMA();
		rawchange = LiquibaseStringUtils.replaceVal("%ID%", this.getSha1fromString(this.getData().getDDL()),rawchange);
        rawchange = LiquibaseStringUtils.replaceVal("%AUTHOR%", "(" + schema + ")-Generated",rawchange);
        rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%", this.getData().getONAME().replaceAll("\"",""),rawchange);
        rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", this.getData().getOTYPE(),rawchange);
		// When schema is null, the %OWNER_NAME% placeholder is left as it is.
		if(null != schema){
			rawchange = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema,rawchange);
		}
		// Every DDL line gets ten leading spaces, for example "CREATE TABLE T\n(X NUMBER)" becomes
		// two lines each starting with ten spaces. That matches the block scalar indicator |2
		// under the key "source", which is indented by eight.
		rawchange=LiquibaseStringUtils.replaceVal("%SOURCE%", getData().getDDL().replaceAll("(?m)^", "          "),rawchange);

        // The order of checks matters: SXML types first, then COMMENT, then a SCRIPT named exactly
        // ORDS or APEX, then any other SCRIPT. Everything else looks up
        // SchemaGenerator.ddlChangeTypes by the upper-case type. The type test ignores case; the
        // name test does not.
        if(DbmsMetaUtils.isSxmlType(this.getData().getOTYPE().toUpperCase())){
        	rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createSxmlObject",rawchange);
		} else{
			if ("COMMENT".equalsIgnoreCase(this.getData().getOTYPE())){
				rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "createOracleComment",rawchange);
				rawchange=LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "        sourceType: STRING\n",rawchange);
			} else if ("SCRIPT".equalsIgnoreCase(this.getData().getOTYPE()) && "ORDS".equals(this.getData().getONAME())){
				rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOrdsScript",rawchange);
				rawchange=LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "        sourceType: STRING\n",rawchange);

			} else if ("SCRIPT".equalsIgnoreCase(this.getData().getOTYPE()) && "APEX".equals(this.getData().getONAME())){
				rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runApexScript",rawchange);
				rawchange=LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "        sourceType: STRING\n",rawchange);
			} else if ("SCRIPT".equalsIgnoreCase(this.getData().getOTYPE())){
				rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", "runOracleScript",rawchange);
				rawchange=LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "        sourceType: STRING\n",rawchange);
			} else {
				rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", SchemaGenerator.ddlChangeTypes.get(getData().getOTYPE().toUpperCase()),rawchange);
			}

		}
		// Only the COMMENT and SCRIPT branches set a source type, so this clears the placeholder
		// for the SXML branch and the lookup branch.
		rawchange=LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%","",rawchange);
		if ("TRIGGER".equalsIgnoreCase(this.getData().getOTYPE())){
			// The DDL is already indented here, so ( *) captures the ten spaces. "END;\n
			// ALTER TRIGGER" becomes "END;", then a "/" line and the ALTER line, both with the
			// same indentation.
			rawchange = rawchange.replaceAll("END;\\n( *)ALTER TRIGGER", "END;\n$1/\n$1ALTER TRIGGER");
			
		}
		if (this.getData().isFAIL()) {
			rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "    failOnError: true\n", rawchange);

		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "    failOnError: false\n", rawchange);
		}
		if (this.getData().isREPLACE()) {
			rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "        replaceIfExists: true\n", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "        replaceIfExists: false\n", rawchange);
		}

		if (null != this.getData().getCONTEXT() && !this.getData().getCONTEXT().isEmpty()) {
			rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%", "    context: \""+this.getData().getCONTEXT()+"\"\n", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, rawchange);
		}

		if (null != this.getData().getLABEL() && !this.getData().getLABEL().isEmpty()) {
			rawchange = LiquibaseStringUtils.replaceVal("%LABELS%", "    labels: \""+this.getData().getLABEL()+"\"\n", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%LABELS%", null, rawchange);
		}

		String runOptions;
		if (this.getData().isRUNONCHANGE()) {
			runOptions = "    runOnChange: true\n";
		} else {
			runOptions = "    runOnChange: false\n";
		}
		if (this.getData().isRUNALWAYS()) {
			runOptions += "    runAlways: true\n";
		} else {
			runOptions += "    runAlways: false\n";
		}
		// runInTransaction is written only when it is disabled.
		if (this.getData().isDISABLETRANS()) {
			runOptions += "    runInTransaction: false\n";
		} 
		rawchange=LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, rawchange);
		
		
		// With schema HR and object EMP, "\"HR\".\"EMP\"" becomes "\"%USER_NAME%\".\"EMP\"". The
		// author and ownerName lines are left alone because no ".EMP" follows them.
		rawchange=rawchange.replaceAll("(\"?)" + Pattern.quote(String.valueOf(schema)) + "(\"?)(\\.\"?" + Pattern.quote(this.getData().getONAME()) + "\"?)","$1%USER_NAME%$2$3");// handle schema/user names, Pattern.quote dots and other non-alphabetic characters in the value
		return rawchange;
	}


}
