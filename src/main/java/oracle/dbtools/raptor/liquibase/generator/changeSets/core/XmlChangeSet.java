/*
 * Builds one Liquibase XML changelog for a single database object by filling the %NAME%
 * placeholders of an XML template with values from getData(). The schema comes from the data or,
 * failing that, from the current connection, and the method stops with an exception when neither
 * yields one. The object type selects the custom change element, and the DDL goes inside a CDATA
 * section. getRunOptions supplies all three run attributes, and a final regex swaps the schema
 * prefix on qualified references to the object for %USER_NAME%.
 */
package oracle.dbtools.raptor.liquibase.generator.changeSets.core;

import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.regex.Pattern;

import liquibase.exception.DatabaseException;

import oracle.dbtools.raptor.liquibase.exception.GenericLbException;
import oracle.dbtools.raptor.liquibase.exception.ObjectNotFoundException;
import oracle.dbtools.raptor.liquibase.generator.SchemaGenerator;
import oracle.dbtools.raptor.liquibase.util.DbmsMetaUtils;
import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.liquibase.util.LiquibaseStringUtils;

public class XmlChangeSet extends AbstractChangeSet {
	/**
	 * Placeholder for the element name of the custom change, which appears in both the opening and
	 * the closing tag.
	 */
	public static final String CHANGE_TYPE = "%CHANGE_TYPE%";
	/**
	 * Attribute text added for comments and scripts, whose source is passed as a plain string.
	 */
	public static final String SOURCE_TYPE_STRING = "sourceType=\"STRING\"";
	public static final String SOURCE_TYPE = "%SOURCE_TYPE%";
	public static final String SCRIPT = "SCRIPT";

	/**
	 * XML changelog template with one changeSet holding one n0-namespace change element; getChange
	 * overwrites this field with each substitution rather than working on a copy.
	 */
	String rawchange = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<databaseChangeLog \n" +
            " xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n" +
            " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n" +
            " xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n" +
            " xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n" +
            " http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n" +
            " <changeSet id=\"%ID%\" author=\"%AUTHOR%\" %FAILONERROR% %CONTEXTS% %LABELS% %RUNOPTIONS% >\n" +
            "  <n0:" + CHANGE_TYPE + " objectName=\"%OBJECT_NAME%\" objectType=\"%OBJECT_TYPE%\" ownerName=\"%OWNER_NAME%\" " + SOURCE_TYPE +
            " %REPLACEXISTS% >\n" +
            "    <n0:source><![CDATA[%SOURCE%]]></n0:source>\n" +
            "      </n0:" + CHANGE_TYPE + ">\n" +
            " </changeSet>\n" +
            "</databaseChangeLog>\n";

	public XmlChangeSet() throws ObjectNotFoundException, DatabaseException {

	}

	/**
	 * Substitutes identity fields and the source first, then the change type, flags and run
	 * options, and finally replaces the schema prefix.
	 */
	@Override
	public String getChange() throws NoSuchAlgorithmException, SQLException, GenericLbException {

		String dSchema = getData().getSCHEMA();
		String schema;
		// A data schema takes precedence; otherwise the connection's current schema is used, so
		// the owner and author are never null past the check below.
		if (dSchema == null) {
			schema = LbUtils.getContext().getCurrentConnection().getSchema();
		} else {
			schema = dSchema;
		}

		if (null == schema) {
			throw new GenericLbException("Unable to generate changelog can not determine schema.");
		}

		rawchange = LiquibaseStringUtils.replaceVal("%ID%", getSha1fromString(getData().getDDL()), rawchange);
		rawchange = LiquibaseStringUtils.replaceVal("%AUTHOR%", "(" + schema + ")-Generated", rawchange);
		rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_NAME%",
				getData().getONAME().replaceAll("\"", ""), rawchange);
		rawchange = LiquibaseStringUtils.replaceVal("%OBJECT_TYPE%", getData().getOTYPE(),
				rawchange);

		rawchange = LiquibaseStringUtils.replaceVal("%OWNER_NAME%", schema, rawchange);
		// CDATA cannot contain "]]>", so each occurrence is split across two sections: "a]]>b"
		// becomes "a]]]]><![CDATA[>b", which an XML parser reads back as "a]]>b".
		rawchange = LiquibaseStringUtils.replaceVal("%SOURCE%",
				getData().getDDL().replaceAll("\\]\\]\\>", "]]]]><![CDATA[>"), rawchange);

		// SXML types map to createSxmlObject, COMMENT to createOracleComment, SCRIPT named ORDS or
		// APEX to runOrdsScript or runApexScript, other scripts to runOracleScript, and everything
		// else to the ddlChangeTypes entry; the type check ignores case but the name check does
		// not.
		if (DbmsMetaUtils.isSxmlType(getData().getOTYPE().toUpperCase())) {
			rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "createSxmlObject", rawchange);
		} else if ("COMMENT".equalsIgnoreCase(getData().getOTYPE())) {
			rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "createOracleComment", rawchange);
			rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
		} else if ("SCRIPT".equalsIgnoreCase(getData().getOTYPE()) && "ORDS".equals(getData().getONAME())) {
			rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "runOrdsScript", rawchange);
			rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
		} else if ("SCRIPT".equalsIgnoreCase(getData().getOTYPE()) && "APEX".equals(getData().getONAME())) {
			rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "runApexScript", rawchange);
			rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
		} else if ("SCRIPT".equalsIgnoreCase(getData().getOTYPE())) {
			rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE, "runOracleScript", rawchange);
			rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, SOURCE_TYPE_STRING, rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal(CHANGE_TYPE,
					SchemaGenerator.ddlChangeTypes.get(getData().getOTYPE().toUpperCase()), rawchange);
		}
		// Removes the source-type placeholder for branches that did not fill it.
		rawchange = LiquibaseStringUtils.replaceVal(SOURCE_TYPE, "", rawchange);

		// Runs after the source is inserted, so it edits the DDL itself, e.g. "END;\nALTER
		// TRIGGER" becomes "END;\n/\nALTER TRIGGER".
		if ("TRIGGER".equalsIgnoreCase(getData().getOTYPE())) {
			rawchange = rawchange.replaceAll("END;\\nALTER TRIGGER", "END;\n/\nALTER TRIGGER");
		}

		if (getData().isFAIL()) {
			rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"true\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"false\"", rawchange);
		}

		if (getData().isREPLACE()) {
			rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"true\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%REPLACEXISTS%", "replaceIfExists=\"false\"", rawchange);
		}

		if (null != getData().getCONTEXT() && !getData().getCONTEXT().isEmpty()) {
			rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%","context=\"" + getData().getCONTEXT() + "\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, rawchange);
		}

		if (null != getData().getLABEL() && !getData().getLABEL().isEmpty()) {
			rawchange = LiquibaseStringUtils.replaceVal("%LABELS%","labels=\"" + getData().getLABEL() + "\"", rawchange);
		} else {
			rawchange = LiquibaseStringUtils.replaceVal("%LABELS%", null, rawchange);
		}

		rawchange = LiquibaseStringUtils.replaceVal("%RUNOPTIONS%", getRunOptions(), rawchange);

		// Pattern.quote lets names containing regex characters match literally; the schema here is
		// non-null because of the earlier check.
		rawchange = rawchange.replaceAll("(\"?)" + Pattern.quote(schema) + "(\"?)(\\.\"?" + Pattern.quote(getData().getONAME()) + "\"?)",
		"$1%USER_NAME%$2$3");

		return rawchange;
	}

	/**
	 * Unlike the SQL form, all three attributes are always written, e.g. defaults give
	 * runOnChange="false" runAlways="false" runInTransaction="true", each padded with spaces.
	 */
	private String getRunOptions() {
		String runChange;
		if (getData().isRUNONCHANGE()) {
			runChange = " runOnChange=\"true\" ";
		} else {
			runChange = " runOnChange=\"false\" ";
		}

		String runAlways;
		if (getData().isRUNALWAYS()) {
			runAlways = " runAlways=\"true\" ";
		} else {
			runAlways = " runAlways=\"false\" ";
		}

		String runInTrans;
		if (getData().isDISABLETRANS()) {
			runInTrans = " runInTransaction=\"false\" ";
		} else {
			runInTrans = " runInTransaction=\"true\" ";
		}

		return runChange + runAlways + runInTrans;
	}
}
