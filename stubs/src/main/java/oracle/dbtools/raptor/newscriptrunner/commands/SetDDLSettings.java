/* Stand-in for SQLcl's SET DDL command: keeps the DBMS_METADATA transform settings in the "ddl.parms" parameter map. */
package oracle.dbtools.raptor.newscriptrunner.commands;

import java.util.HashMap;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class SetDDLSettings {
    private static final String DDL_PARMS = "ddl.parms";
    private static final String[] ON = {"PRETTY", "SQLTERMINATOR", "CONSTRAINTS", "REF_CONSTRAINTS", "OID",
            "SIZE_BYTE_KEYWORD", "PARTITIONING", "SEGMENT_ATTRIBUTES", "STORAGE", "TABLESPACE", "SPECIFICATION",
            "BODY", "FORCE", "INSERT", "INHERIT", "EMIT_SCHEMA"};

    /** Puts SQLcl's SET DDL defaults in place. */
    public static void resetDDLParameters(ScriptRunnerContext ctx) {
        HashMap<String, Object> parms = new HashMap<>();
        for (String name : ON) {
            parms.put(name, "ON");
        }
        parms.put("CONSTRAINTS_AS_ALTER", "OFF");
        parms.put("COLLATION_CLAUSE", "NEVER");
        ctx.getParameterInstance().setParameters(DDL_PARMS, parms);
    }

    public static void setDDLParameter(ScriptRunnerContext ctx, String name, String value) {
        if (null == ctx.getParameterInstance().getParameters(DDL_PARMS)) {
            resetDDLParameters(ctx);
        }
        ctx.getParameterInstance().getParameters(DDL_PARMS).put(name, value);
    }
}
