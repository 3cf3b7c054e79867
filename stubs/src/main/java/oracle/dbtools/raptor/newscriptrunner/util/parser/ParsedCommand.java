/* Stand-in for SQLcl's ParsedCommand: the sub command found on a line with its option and parameter values. */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParsedCommand {
    private final Type type;
    private final Map<String, Object> options = new LinkedHashMap<>();
    private final Map<Id, Object> values = new LinkedHashMap<>();
    private final Map<Id, Object> parameterValues = new LinkedHashMap<>();

    ParsedCommand(Type type) {
        this.type = type;
    }

    void setOption(Option<?> option, Object value) {
        options.put(option.getName(), value);
        values.put(option.getId(), value);
    }

    void setParameter(Option<?> parameter, Object value) {
        parameterValues.put(parameter.getId(), value);
    }

    public Type getType() {
        return type;
    }

    public Object getOptionValue(Id id) {
        if (values.containsKey(id)) {
            return values.get(id);
        }
        return type.getOptions().stream().filter(o -> o.getId().equals(id)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Option " + id + " is not an option of " + type.getName()))
                .getDefaultValue();
    }

    public boolean isFlagSet(Id id) {
        return Boolean.TRUE.equals(getOptionValue(id));
    }

    public Object getParameterValue(Id id) {
        return parameterValues.get(id);
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
