/* Stand-in for SQLcl's ScriptRunnerContext: output stream, current directory (_PWD), properties, parameters and connections of a session. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.scriptrunner.cmdline.editor.Buffer;

public class ScriptRunnerContext implements Cloneable {

    public enum SqlplusVariable {
        _PWD
    }

    public static class Parameters {
        private final Map<String, HashMap<String, Object>> parameters = new HashMap<>();

        public HashMap<String, Object> getParameters(String name) {
            return parameters.get(name);
        }

        public void setParameters(String name, HashMap<String, Object> values) {
            parameters.put(name, values);
        }
    }

    private BufferedOutputStream out = new BufferedOutputStream(System.out);
    private Map<String, Object> properties = new HashMap<>();
    private Map<String, String> map = new HashMap<>();
    private final Parameters parameters = new Parameters();
    private final Object environment = new Object();
    private Connection currentConnection;
    private Connection baseConnection;
    private Buffer sqlPlusBuffer = new Buffer();
    private boolean scanOn = true;
    private boolean substitutionOn = true;
    private boolean consumerRunning;
    private boolean topLevel = true;
    private int sqlError;
    private String sourceRef = "";

    public ScriptRunnerContext() {
        map.put(SqlplusVariable._PWD.toString(), System.getProperty("user.dir"));
    }

    public static String getOutputEncoding() {
        return Charset.defaultCharset().name();
    }

    public BufferedOutputStream getOutputStream() {
        return out;
    }

    public void setOutputStream(BufferedOutputStream out) {
        this.out = out;
    }

    public void write(String text) {
        if (text == null) {
            return;
        }
        try {
            out.write(text.getBytes(getOutputEncoding()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeln(String text) {
        write(text + System.lineSeparator());
    }

    public void consumerRuning(boolean running) {
        consumerRunning = running;
    }

    /** The file name resolved against the current directory (_PWD); "" gives the directory with a trailing separator. */
    public String prependCD(String name) {
        if (new File(name).isAbsolute()) {
            return name;
        }
        String dir = map.get(SqlplusVariable._PWD.toString());
        return dir + (dir.endsWith(File.separator) ? "" : File.separator) + name;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public Connection getCurrentConnection() {
        return currentConnection;
    }

    public void setCurrentConnection(Connection conn) {
        currentConnection = conn;
    }

    public Connection getBaseConnection() {
        return baseConnection;
    }

    public void setBaseConnection(Connection conn) {
        baseConnection = conn;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void putProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, String> getMap() {
        return map;
    }

    public boolean getScanOn() {
        return scanOn;
    }

    public void setScanOn(boolean scanOn) {
        this.scanOn = scanOn;
    }

    public void setSubstitutionOn(boolean substitutionOn) {
        this.substitutionOn = substitutionOn;
    }

    public void setSqlError(int sqlError) {
        this.sqlError = sqlError;
    }

    public void setTopLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public void setSQLPlusBuffer(Buffer buffer) {
        sqlPlusBuffer = buffer;
    }

    public Parameters getParameterInstance() {
        return parameters;
    }

    public Object getEnvironment() {
        return environment;
    }

    /** A copy with its own properties and SQL*Plus variables; output, parameters and connections are shared. */
    @Override
    public ScriptRunnerContext clone() {
        try {
            ScriptRunnerContext copy = (ScriptRunnerContext) super.clone();
            copy.properties = new HashMap<>(properties);
            copy.map = new HashMap<>(map);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
