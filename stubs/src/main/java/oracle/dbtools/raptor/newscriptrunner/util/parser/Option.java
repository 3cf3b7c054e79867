/* Stand-in for SQLcl's parser Option: a named option (or positional parameter) of a command Type. */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Arrays;
import java.util.List;

public class Option<T> {
    private final Id id;
    private final String name;
    private final Class<T> valueClass;
    private final T defaultValue;
    private final boolean required;
    private final String description;
    private final List<String> aliases;

    public Option(Id id, String name, Class<T> valueClass, T defaultValue, boolean required, String description, String... aliases) {
        this.id = id;
        this.name = name;
        this.valueClass = valueClass;
        this.defaultValue = defaultValue;
        this.required = required;
        this.description = description;
        this.aliases = Arrays.asList(aliases);
    }

    public Id getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return valueClass;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public boolean isFlag() {
        return valueClass == Boolean.class;
    }

    boolean matches(String word) {
        return name.equalsIgnoreCase(word) || aliases.stream().anyMatch(word::equalsIgnoreCase);
    }
}
