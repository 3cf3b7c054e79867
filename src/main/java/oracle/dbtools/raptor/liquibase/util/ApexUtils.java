/*
 * Builds a Liquibase XML changelog that installs exported APEX applications. genApexController
 * writes the header, then one change set per export row from genControllerSetup, then the footer,
 * so the header's n0 namespace is in scope for every runApexScript element. Each change set holds
 * a PL/SQL block that configures apex_application_install from the row's ids and from ${lb.apex.*}
 * changelog parameters, followed by an @@ call to the exported file. Option values come from the
 * current Liquibase command via LbUtils, so that command must be available before generating.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.sql.Connection;
import java.util.LinkedList;

import oracle.dbtools.extension.apex.core.APEXExport;
import oracle.dbtools.extension.apex.help.ApexMessages;
import oracle.dbtools.raptor.scriptrunner.commands.liquibase.LBOptions;

public class ApexUtils {
	

    public  static String genApexController(LinkedList<? extends APEXExport.RowDetails> files, Connection conn) {
        StringBuilder sb = new StringBuilder();
        sb.append(genControllerHeader());
        // The connected user becomes both the author and the ownerName of every change set.
        String user = QueryUtils.getUser(conn);

        // An empty list yields a changelog with only header and footer.
        for (APEXExport.RowDetails detail : files) {
            sb.append(genControllerSetup(detail.getWorkName(), detail.getAppId(), user, detail.getFileName(), 
            		                     detail.getOverrideSchema(), detail.getOverrideAlias(), 
            		                     detail.getOverrideWorkspace(), detail.getOverrideAppId()));
        }

        sb.append(genControllerFooter());
        return sb.toString();
    }

    private static String genControllerHeader() {
        // commentParamSettings with SINGLE inserts an empty XML comment, "<!--\n-->", between the
        // declaration and the root element.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + commentParamSettings("lb.parameters", Position.SINGLE)
                + "\n<databaseChangeLog \n        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\" \n        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" \n        xmlns:n0=\"http://www.oracle.com/xml/ns/dbchangelog-ext\" \n        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog \n        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-latest.xsd\">\n";
    }

    protected static String genControllerSetup(String workspace, String appId,  String user, String filename, String schema, String alias, String override_workspace, String override_appid) {

        StringBuilder setup = new StringBuilder();

        // Labels and contexts come from the active command's options; null or empty values drop
        // the matching attribute below.
        String label = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.LABELS);
        String context = (String) LbUtils.getCommand().getOptionValue(LBOptions.Options.CONTEXTS);
        boolean fail;
        // Any exception while reading the flag is treated as the flag being off, and the same
        // holds for the run-always flag below.
        try {
            fail = LbUtils.getCommand().getParsedCommand().isFlagSet(LBOptions.Options.FAIL_ON_ERROR);
        } catch (Exception e) {
            fail = false;
        }
        boolean runalways;
        try {
            runalways = LbUtils.getCommand().getParsedCommand().isFlagSet(LBOptions.Options.RUNALWAYS);
        } catch (Exception e) {
            runalways = false;
        }

        // The %...% placeholders are filled in or removed once the change set is built.
        setup.append("<changeSet id=\"INSTALL_").append(appId).append("\" author=\"").append(user).append("\"  %FAILONERROR% %CONTEXTS% %LABELS% %RUNALWAYS% >\n");
        setup.append("    <n0:runApexScript objectName=\"install\" objectType=\"SCRIPT\" ownerName=\"").append(user).append("\" sourceType=\"STRING\" >\n");
        setup.append("        <n0:source><![CDATA[\n");
        setup.append("declare \n\n");

        setup.append("  -- sqlcl version      = ").append(ApexMessages.getString("SQLclVersion.VERSION")).append(" \n"); 
        // The ${lb.apex.*} tokens stay as literal text here and are left for Liquibase property
        // substitution.
        setup.append("  -- override_schema    = ${lb.apex.schema} \n");
        setup.append("  -- override_alias     = ${lb.apex.alias} \n");
        setup.append("  -- override_workspace = ${lb.apex.workspace} \n");
        setup.append("  -- override_app_id    = ${lb.apex.appId} \n\n");

        // q'[...]' is Oracle alternative quoting, so single quotes inside the values need no
        // escaping.
        setup.append("  l_app_id apex_applications.application_id%type := q'[").append(appId).append("]';  \n");
        setup.append("  l_workspace apex_workspaces.workspace%type := q'[").append(workspace).append("]'; \n\n");

        setup.append("  l_override_workspace apex_workspaces.workspace%type := q'[${lb.apex.workspace}]'; \n");
        setup.append("  l_override_schema apex_workspace_schemas.schema%type := q'[${lb.apex.schema}]';  \n");
        setup.append("  l_override_alias apex_applications.alias%type := q'[${lb.apex.alias}]';  \n");
        setup.append("  l_override_app_id apex_applications.application_id%type := q'[${lb.apex.appId}]';  \n");
        setup.append("  l_generate_offset boolean := false;\n");
        setup.append("begin  \n");
        setup.append("  apex_application_install.clear_all(); \n");
        setup.append("  -- set workspace \n ");
        // Each override takes effect only when it is set and differs from the exported value. An
        // override application id or alias also sets l_generate_offset, which triggers
        // apex_application_install.generate_offset at the end.
        setup.append("  if (l_override_workspace is not null and l_override_workspace != l_workspace) then \n");
        setup.append("      apex_application_install.set_workspace(l_override_workspace);  \n");
        setup.append("  else \n");
        setup.append("      apex_application_install.set_workspace(l_workspace); \n");
        setup.append("  end if; \n");
        setup.append("     commit;  \n");
        setup.append("  -- set app id \n");
        setup.append("  if (l_override_app_id is not null and l_override_app_id != l_app_id) then \n");
        setup.append("      apex_application_install.set_application_id(l_override_app_id);  \n");
        setup.append("      l_generate_offset := true;\n");
        setup.append("  else  \n");
        setup.append("      apex_application_install.set_application_id(l_app_id); \n");
        setup.append("  end if; \n");
        setup.append("  -- ensure supporting objects get installed\n");
        setup.append("   apex_application_install.set_auto_install_sup_obj(p_auto_install_sup_obj => true); \n");
        setup.append("  -- set schema if not same \n");
        setup.append("  if (l_override_schema is not null) then \n");
        setup.append("      apex_application_install.set_schema(l_override_schema);  \n");
        setup.append("  end if; \n");
        setup.append("  -- set alias \n");
        setup.append("  if (l_override_alias is not null ) then \n");
        setup.append("      apex_application_install.set_application_alias(l_override_alias); \n");
        setup.append("      l_generate_offset := true;\n");
        setup.append("  end if;         \n");
        setup.append("  -- generate offset if necessary\n");
        setup.append("  if (l_generate_offset)  then\n");
        setup.append("     apex_application_install.generate_offset();\n");
        setup.append("  end if;\n");        
        setup.append("end;  \n");
        setup.append("/\n");
        
        // Make the file name relative to the current directory.
        String cleanFileName = filename;
        // Example: if prependCD("") yields "/work/" and the file is "/work/f101.sql", the script
        // line becomes "@@f101.sql"; replace removes every occurrence, not just a leading one.
        if (filename.contains(LbUtils.getContext().prependCD(""))) {
            cleanFileName = filename.replace(LbUtils.getContext().prependCD(""), "");
        }
        
        setup.append("@@").append(cleanFileName).append("\n");
        setup.append("        ]]></n0:source>\n");
        setup.append("    </n0:runApexScript>\n");
        setup.append("</changeSet>\n");
       String change =  setup.toString();
       // All four placeholders get replaced: each one receives an attribute when its option is on
       // and null otherwise. For instance, fail-on-error set gives failOnError="true" on the
       // changeSet tag.
       if (fail) {
    	   change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", "failOnError=\"true\"", change);
       } else {
    	   change = LiquibaseStringUtils.replaceVal("%FAILONERROR%", null, change);  
       }
       // The contexts option becomes the changeSet's context attribute, while labels map to the
       // labels attribute.
       if (null!= context && !context.isEmpty()) {
    	   change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", "context=\""+context+"\"", change);
       } else {
    	   	   change = LiquibaseStringUtils.replaceVal("%CONTEXTS%", null, change);
       }
       if (null!= label && !label.isEmpty()) {
    	   change = LiquibaseStringUtils.replaceVal("%LABELS%", "labels=\""+label+"\"", change);
       } else {
		   change = LiquibaseStringUtils.replaceVal("%LABELS%", null, change);
       }  
      if (runalways) {
   	     change = LiquibaseStringUtils.replaceVal("%RUNALWAYS%", "runAlways=\"true\"", change);
      } else {
		 change = LiquibaseStringUtils.replaceVal("%RUNALWAYS%", null, change);
      }  
       return change;
    }

    private static String genControllerFooter() {
        return "</databaseChangeLog> \n";
    }

    /**
     * Selects which XML comment markers commentParamSettings writes.
     */
    public enum Position {
        TOP, BOTTOM, SINGLE;
    }

    /**
     * Emits the opening marker for TOP or SINGLE and the closing marker for BOTTOM or SINGLE. TOP
     * and BOTTOM calls therefore bracket text written between them, while SINGLE yields an empty
     * comment.
     */
    public static String commentParamSettings(String parms, Position pos) {
        StringBuilder sb = new StringBuilder();

        if (Position.TOP == pos || Position.SINGLE == pos) {
            sb.append("<!--\n");
        }

        if (Position.BOTTOM == pos || Position.SINGLE == pos) {
            sb.append("-->");
        }
        return sb.toString();
    }

    /**
     * Right-pads with spaces up to newLength, so pad("ab", 4) gives "ab  "; words already that
     * long or longer come back unchanged.
     */
    private static String pad(String word, int newLength) {
        StringBuilder wordBuilder = new StringBuilder(word);
        while (wordBuilder.length() < newLength) {
            wordBuilder.append(" ");
        }
        return wordBuilder.toString();
    }	
}
