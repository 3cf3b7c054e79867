/* Stand-in for SQLcl's parser Type: a command (or the root command) with its options, parameters and sub commands. */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Arrays;
import java.util.List;

public class Type {
    private final Id id;
    private final String name;
    private final String description;
    private final List<Option<?>> options;
    private final List<Option<?>> parameters;
    private final List<Type> subTypes;
    private final List<String> aliases;

    public Type(Id id, String name, String description, List<Option<?>> options, List<Option<?>> parameters, List<Type> subTypes, String... aliases) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.options = options;
        this.parameters = parameters;
        this.subTypes = subTypes;
        this.aliases = Arrays.asList(aliases);
    }

    public Id getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public List<Option<?>> getOptions() {
        return options;
    }

    public List<Option<?>> getParameters() {
        return parameters;
    }

    public List<Type> getSubTypes() {
        return subTypes;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public boolean matches(String word) {
        return name.equalsIgnoreCase(word) || aliases.stream().anyMatch(word::equalsIgnoreCase);
    }

    Type findSubType(String word) {
        return subTypes.stream().filter(t -> t.matches(word)).findFirst().orElse(null);
    }
}
