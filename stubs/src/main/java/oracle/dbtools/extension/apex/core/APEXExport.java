/*
 * Stand-in for SQLcl's APEXExport: exports APEX applications through APEX's own PL/SQL export API
 * (APEX_EXPORT.GET_APPLICATION) over JDBC and keeps every exported file, keyed by its file name.
 */
package oracle.dbtools.extension.apex.core;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;

import oracle.dbtools.extension.apex.command.ApexOptions.Symbol;
import oracle.dbtools.extension.apex.command.MutableCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

public class APEXExport {
    // The applications to export: the one application id, or every application of the workspace id.
    private static final String APPS_SQL = "select a.application_id, w.workspace, w.workspace_id"
            + " from apex_applications a, apex_workspaces w where w.workspace = a.workspace and %s = ?"
            + " order by w.workspace_id, a.application_id";

    private static final String EXPORT_SQL = "declare\n"
            + "  l_files apex_t_export_files;\n"
            + "begin\n"
            + "  l_files := apex_export.get_application(p_application_id => ?, p_split => ? = 'Y',\n"
            + "                                         p_type => nvl(?, 'APPLICATION_SOURCE'));\n"
            + "  open ? for select name, contents from table(l_files);\n"
            + "end;";

    private final MutableCommand command;
    private final LinkedHashMap<String, RowDetails> results = new LinkedHashMap<>();
    private Connection conn;
    private OutputStream out;

    // lb passes true: the caller writes the files from getResults().
    public APEXExport(MutableCommand command, boolean keepResults) {
        this.command = command;
    }

    // The export needs only the connection and the out stream.
    public void setCtx(ScriptRunnerContext ctx) {
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public void setOutStream(OutputStream out) {
        this.out = out;
    }

    public void doCapture() throws SQLException, IOException {
        String appId = value(Symbol.APPLICATIONID);
        String dir = value(Symbol.DIR);
        try (PreparedStatement apps = conn.prepareStatement(String.format(APPS_SQL, appId != null ? "a.application_id" : "w.workspace_id"))) {
            apps.setString(1, appId != null ? appId : value(Symbol.WORKSPACEID));
            try (ResultSet app = apps.executeQuery()) {
                while (app.next()) {
                    export(app.getString(1), app.getString(2), app.getString(3), dir);
                }
            }
        }
    }

    private void export(String appId, String workName, String workId, String dir) throws SQLException, IOException {
        out.write(("Exporting application " + appId + " of workspace " + workName + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        try (CallableStatement call = conn.prepareCall(EXPORT_SQL)) {
            call.setString(1, appId);
            call.setString(2, command.isFlagSet(Symbol.SPLIT) ? "Y" : "N");
            call.setString(3, value(Symbol.EXPTYPE));
            call.registerOutParameter(4, Types.REF_CURSOR);
            call.execute();
            try (ResultSet files = call.getObject(4, ResultSet.class)) {
                while (files.next()) {
                    String name = dir != null && !dir.isEmpty() ? Paths.get(dir, files.getString(1)).toString() : files.getString(1);
                    results.put(name, new RowDetails(files.getString(2), workId, workName, appId, name,
                            value(Symbol.OVERRIDE_APP_SCHEMA), value(Symbol.OVERRIDE_APP_ALIAS),
                            value(Symbol.OVERRIDE_APP_WORKSPACE), value(Symbol.OVERRIDE_APP_ID)));
                }
            }
        }
    }

    private String value(Symbol symbol) {
        Object value = command.getOptionValue(symbol);
        return value == null ? null : value.toString();
    }

    public LinkedHashMap<String, RowDetails> getResults() {
        return results;
    }

    public static class RowDetails {
        private final String contents, workId, workName, appId, fileName;
        private final String overrideSchema, overrideAlias, overrideWorkspace, overrideAppId;

        public RowDetails(String contents, String workId, String workName, String appId, String fileName,
                          String overrideSchema, String overrideAlias, String overrideWorkspace, String overrideAppId) {
            this.contents = contents;
            this.workId = workId;
            this.workName = workName;
            this.appId = appId;
            this.fileName = fileName;
            this.overrideSchema = overrideSchema;
            this.overrideAlias = overrideAlias;
            this.overrideWorkspace = overrideWorkspace;
            this.overrideAppId = overrideAppId;
        }

        public String getContents() {
            return contents;
        }

        public String getWorkId() {
            return workId;
        }

        public String getWorkName() {
            return workName;
        }

        public String getAppId() {
            return appId;
        }

        public String getFileName() {
            return fileName;
        }

        public String getOverrideSchema() {
            return overrideSchema;
        }

        public String getOverrideAlias() {
            return overrideAlias;
        }

        public String getOverrideWorkspace() {
            return overrideWorkspace;
        }

        public String getOverrideAppId() {
            return overrideAppId;
        }
    }
}
