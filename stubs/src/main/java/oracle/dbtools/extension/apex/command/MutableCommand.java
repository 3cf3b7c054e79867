/* Stand-in for SQLcl's MutableCommand: the parsed command whose option values the APEX export reads. */
package oracle.dbtools.extension.apex.command;

import oracle.dbtools.raptor.newscriptrunner.util.parser.Id;
import oracle.dbtools.raptor.newscriptrunner.util.parser.ParsedCommand;

public class MutableCommand {
    private final ParsedCommand parsed;

    public MutableCommand(ParsedCommand parsed) {
        this.parsed = parsed;
    }

    public Object getOptionValue(Id id) {
        return parsed.getOptionValue(id);
    }

    public boolean isFlagSet(Id id) {
        return parsed.isFlagSet(id);
    }
}
