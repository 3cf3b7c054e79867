/* Stand-in for SQLcl's MutableCommand: the parsed command whose option values the APEX export reads. */
package oracle.dbtools.extension.apex.command;

import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class MutableCommand {
    private final ParsedCommand parsed;
    private final Map<Id, Object> values = new HashMap<>();

    public MutableCommand(ParsedCommand parsed) {
        this.parsed = parsed;
    }

    public Object getOptionValue(Id id) {
        return values.containsKey(id) ? values.get(id) : parsed.getOptionValue(id);
    }

    public void setOptionValue(Id id, Object value) {
        values.put(id, value);
    }

    public boolean isFlagSet(Id id) {
        return parsed.isFlagSet(id);
    }
}
