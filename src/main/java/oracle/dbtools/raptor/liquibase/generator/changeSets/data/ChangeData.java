/*
 * Holds the settings for one generated changeset: the object type and name, DDL, contexts, labels,
 * change type and flags taken from the current Liquibase command, plus the current connection's
 * schema. Field initializers read the command when the object is built, so each instance keeps a
 * snapshot of the options at that moment. Any value can be replaced afterwards through its setter.
 */
package oracle.dbtools.raptor.liquibase.generator.changeSets.data;

import java.sql.SQLException;

import oracle.dbtools.raptor.liquibase.util.LbUtils;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;

public class ChangeData {

	/**
	 * The cast needs each of these option values to be a String or null.
	 */
	private String OTYPE= (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_TYPE);
	private String ONAME= (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.OBJECT_NAME);
	private String DDL= (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.DDL);
	private String CONTEXT= (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.CONTEXTS);
	private String LABEL= (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LABELS);
	private String CHANGETYPE= (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.CHANGE_TYPE);
	
	/**
	 * These values come from isFlagSet, so each is true only when that flag was set on the
	 * command.
	 */
	private boolean FAIL= LbUtils.getCommand().isFlagSet(LBOptions.Options.FAIL_ON_ERROR);
	private boolean REPLACE= LbUtils.getCommand().isFlagSet(LBOptions.Options.REPLACE);
	private boolean RUNONCHANGE= LbUtils.getCommand().isFlagSet(LBOptions.Options.RUNONCHANGE);
	private boolean RUNALWAYS= LbUtils.getCommand().isFlagSet(LBOptions.Options.RUNALWAYS);
	/**
	 * No command option sets this field, so it stays false unless setDISABLETRANS changes it.
	 */
	private boolean DISABLETRANS=false;
	
	

	
	private String SCHEMA;


	/**
	 * The field initializers run before this body, so LbUtils must already hold a command and a
	 * context with an open connection.
	 */
	public ChangeData() {
		try {
			SCHEMA = LbUtils.getContext().getCurrentConnection().getSchema();
		} catch (SQLException e) {
			// A failure to read the schema is rethrown unchecked, so construction fails instead of
			// leaving SCHEMA null.
			throw new RuntimeException(e);
		}
	}

	
	
	
	

	public String getCHANGETYPE() {
		return CHANGETYPE;
	}
	public void setCHANGETYPE(String cHANGETYPE) {
		CHANGETYPE = cHANGETYPE;
	}
	public String getSCHEMA() {
		return SCHEMA;
	}
	public void setSCHEMA(String sCHEMA) {
		SCHEMA = sCHEMA;
	}
	public String getOTYPE() {
		return OTYPE;
	}
	public void setOTYPE(String oTYPE) {
		OTYPE = oTYPE;
	}
	public String getONAME() {
		return ONAME;
	}
	public void setONAME(String oNAME) {
		ONAME = oNAME;
	}
	public String getDDL() {
		return DDL;
	}
	public void setDDL(String dDL) {
		DDL = dDL;
	}
	public String getCONTEXT() {
		return CONTEXT;
	}
	public void setCONTEXT(String cONTEXT) {
		CONTEXT = cONTEXT;
	}
	public String getLABEL() {
		return LABEL;
	}
	public void setLABEL(String lABEL) {
		LABEL = lABEL;
	}
	
	
	public boolean isFAIL() {
		return FAIL;
	}
	public void setFAIL(boolean fAIL) {
		FAIL = fAIL;
	}
	public boolean isREPLACE() {
		return REPLACE;
	}
	public void setREPLACE(boolean rEPLACE) {
		REPLACE = rEPLACE;
	}	
	public boolean isRUNONCHANGE() {
		return RUNONCHANGE;
	}
	public void setRUNONCHANGE(boolean rUNONCHANGE) {
		RUNONCHANGE = rUNONCHANGE;
	}
	public boolean isRUNALWAYS() {
		return RUNALWAYS;
	}
	public void setRUNALWAYS(boolean rUNALWAYS) {
		RUNALWAYS = rUNALWAYS;
	}
	public boolean isDISABLETRANS() {
		return DISABLETRANS;
	}
	public void setDISABLETRANS(boolean dISABLETRANS) {
		DISABLETRANS = dISABLETRANS;
	}


	
}
