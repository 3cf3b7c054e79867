/*
 * Builds one Liquibase formatted-SQL changeset for a single database object by filling the %NAME%
 * placeholders of a text template with values from getData(). These values are the id, author,
 * object name, type and owner, failOnError, replaceIfExists, contexts, labels and run options. The
 * source is the object's DDL as given, or, for types outside SchemaGenerator.ddlTypes, DDL rebuilt
 * from SXML over the current connection, with the SXML kept as a trailing comment line. A final
 * regex swaps the schema prefix on qualified references to the object for a %USER_NAME% token.
 */
package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.regex.Pattern;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;
import oracle.dbtools.raptor.newscriptrunner.commands.SetDDLSettings;

public class SqlChangeSet extends AbstractChangeSet {
	/**
	 * Template in Liquibase formatted-SQL layout; getChange overwrites this field with each
	 * substitution, so the placeholders are filled on the instance itself rather than on a copy.
	 */
	String rawchange = "--liquibase formatted sql \n" +
            "--changeset %AUTHOR%:%ID% %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% \n" +
            "-- objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" %SOURCE_TYPE% %REPLACEXISTS% \n" +
            "%SOURCE%\n\n\n" +
            "%SXML%";

	public SqlChangeSet() throws ObjectNotFoundException, DatabaseException {
	}

	@Override
	public String getChange() throws NoSuchAlgorithmException, SQLException {
        	String schema = getData().getSCHEMA();

    	// The changeset id is derived from the DDL text, and the author is the schema in
    	// parentheses, e.g. schema HR gives "(HR)-Generated".
    	rawchange = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(getData().getDDL()), rawchange);
    	rawchange = LiquibaseStringUtils.replaceVal("%AUTHOR%", "(" + schema + ")-Generated", rawchange);
    	// Double quotes are stripped from the name for the attribute, so "EMP" in quotes becomes
    	// EMP.
    	rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%", getData().getONAME().replaceAll("\"", ""), rawchange);
    	rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", getData().getOTYPE(), rawchange);
    	// With a null schema this substitution is skipped, so the %OWNER_NAME% placeholder stays
    	// in the output.
    	if(null != schema)
    	rawchange = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema, rawchange);

    	if ("SCRIPT".equalsIgnoreCase(getData().getOTYPE()) && "ORDS".equals(getData().getONAME())) {
			rawchange = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", rawchange);
		} else if ("SCRIPT".equalsIgnoreCase(getData().getOTYPE()) && "APEX".equals(getData().getONAME())) {
			rawchange = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", rawchange);
		} else if ("SCRIPT".equalsIgnoreCase(getData().getOTYPE())) {
			rawchange = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "sourceType=\"STRING\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%CHANGE_TYPE%", SchemaGenerator.ddlChangeTypes.get(getData().getOTYPE().toUpperCase()), rawchange);
		}

		// Clears %SOURCE_TYPE% for every type that did not set it above.
		rawchange = LiquibaseStringUtils.replaceVal("%SOURCE_TYPE%", "", rawchange);

    	// put a slash terminator between the trigger body and a following ALTER TRIGGER
    	if ("TRIGGER".equalsIgnoreCase(getData().getOTYPE())) {
			rawchange = rawchange.replaceAll("END;\\nALTER TRIGGER", "END;\n/\nALTER TRIGGER");
		}

		if (getData().isFAIL()) {
			rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError:true", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError:false", rawchange);
		}

		if (getData().isREPLACE()) {
			rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"true\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"false\"", rawchange);
		}

		if (null != getData().getCONTEXT() && !getData().getCONTEXT().isEmpty()) {
			rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%","context:\"" + getData().getCONTEXT() + "\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, rawchange);
		}

		if (null != getData().getLABEL() && !getData().getLABEL().isEmpty()) {
			rawchange = LiquibaseStringUtils.replaceVal("%LABELS%","labels:\"" + getData().getLABEL() + "\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%LABELS%", null, rawchange);
		}

		// Run options are joined with trailing spaces, e.g. runOnChange set, runAlways not and
		// transactions disabled give "runOnChange:true runAlways:false runInTransaction:false ";
		// runInTransaction appears only when disabled.
		String runOptions;
		if (getData().isRUNONCHANGE()) {
			runOptions = "runOnChange:true ";
		} else {
			runOptions = "runOnChange:false ";
		}

		if (getData().isRUNALWAYS()) {
			runOptions += "runAlways:true ";
		} else {
			runOptions += "runAlways:false ";
		}

		if (getData().isDISABLETRANS()) {
			runOptions += "runInTransaction:false ";
		}

		rawchange = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", runOptions, rawchange);

		// Types listed in ddlTypes already hold DDL, which is inserted verbatim; any other type
		// holds SXML that must be turned into DDL first.
		if (SchemaGenerator.ddlTypes.contains(getData().getOTYPE())) {
    	rawchange = LiquibaseStringUtils.replaceVal("%SOURCE%",
    			getData().getDDL(), rawchange);
    	rawchange = LiquibaseStringUtils.replaceVal("%SXML%", "", rawchange);
    	} else {
    		// we have SXML
    		try {
				// Conversion goes through the raw JDBC connection under the current command;
				// failures are logged and rethrown, so no partial changeset is returned.
				String ddl = DbmsMetaUtils.getDdlFromSxml(LbUtils.getCommand().getConn()
				.getUnderlyingConnection(), getData().getDDL(), getData().getOTYPE());

				rawchange = LiquibaseStringUtils.replaceVal("%SOURCE%", ddl, rawchange);

			} catch (Exception e) {

				LbUtils.log(this.getClass(), e);

				throw e;
			}

			// These DDL settings are switched off on the shared context only after this object's
			// DDL has been produced.
			SetDDLSettings.setDDLParameter(LbUtils.getContext(), "STORAGE", "OFF");
			SetDDLSettings.setDDLParameter(LbUtils.getContext(), "SEGMENT_ATTRIBUTES", "OFF");
			// The SXML becomes a single-line SQL comment: newlines are removed and whitespace
			// between tags is collapsed, so "<A>\n  <B>" becomes "<A><B>" behind the "--" prefix.
			rawchange = LiquibaseStringUtils.replaceVal("%SXML%", "--"
					+ getData().getDDL().replace("\n", "").replaceAll(">\\s*<", "><"), rawchange);
    	}

		// Groups keep the optional quotes, e.g. schema HR and name EMP turn "HR"."EMP" into
		// "%USER_NAME%"."EMP"; String.valueOf makes a null schema match the literal text null.
		rawchange = rawchange.replaceAll("(\"?)" + Pattern.quote(String.valueOf(schema)) + "(\"?)(\\.\"?"
				+ Pattern.quote(getData().getONAME()) + "\"?)","$1%USER_NAME%$2$3");

        return rawchange;
    }
}
