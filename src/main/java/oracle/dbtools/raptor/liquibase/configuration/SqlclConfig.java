/*
 * Holds the state shared by the Liquibase integration: a script context created on first use, the
 * current command, a resource accessor and a map of errors keyed by file. Errors are kept in the
 * order their files were first added, and the map tolerates puts from several threads. A later
 * error for a file replaces the earlier one.
 */
package oracle.dbtools.raptor.liquibase.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import liquibase.resource.SearchPathResourceAccessor;

import lombok.Getter;
import lombok.Setter;

import oracle.dbtools.raptor.liquibase.core.ActiveCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/*
 * Shared sqlcl state for liquibase: the active command, the script context, the search path
 * resource accessor and the errors collected per file.
 */

public class SqlclConfig {
    /**
     * A second error for the same file overwrites the first but keeps the file's original
     * position.
     */
    private final Map<String, Exception> errorList = Collections.synchronizedMap(new LinkedHashMap<>());
    private ActiveCommand COMMAND;
    private ScriptRunnerContext CONTEXT;
    @Getter
    @Setter
    private SearchPathResourceAccessor spa;

    /**
     * Creates the context on first call and reuses it afterwards; after setContext(null), the next
     * call creates a fresh one.
     */
    public ScriptRunnerContext getContext() {
        if (CONTEXT != null) {
            return CONTEXT;
        }

        CONTEXT = new ScriptRunnerContext();
        return CONTEXT;
    }

    public void setContext(ScriptRunnerContext context) {
        CONTEXT = context;
    }

    public void addError(String file, Exception error) {
        errorList.put(file, error);
    }

    /**
     * Returns the live map, so resetErrorList also empties any map a caller already holds.
     */
    public Map<String, Exception> getAllErrors() {
        return errorList;
    }

    public int getErrorCount() {
        return errorList.size();
    }

    public ActiveCommand getCommand() {
        return COMMAND;
    }

    public SqlclConfig setCommand(ActiveCommand cmd) {
        this.COMMAND = cmd;
        return this;
    }

    public void resetErrorList() {
        errorList.clear();
    }
}
