/* Stand-in for SQLcl's ApexOptions: the ids of the APEX export options (declared on lb generate-apex-object by LBOptions). */
package oracle.dbtools.extension.apex.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;

public class ApexOptions {

    public enum Symbol implements Id {
        APPLICATIONID,
        WORKSPACEID,
        DIR,
        SPLIT,
        EXPTYPE,
        OVERRIDE_APP_ALIAS,
        OVERRIDE_APP_ID,
        OVERRIDE_APP_SCHEMA,
        OVERRIDE_APP_WORKSPACE
    }
}
