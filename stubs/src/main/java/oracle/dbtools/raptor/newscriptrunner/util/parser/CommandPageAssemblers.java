/* Stand-in for SQLcl's CommandPageAssemblers: builds the help pages of a Type tree. */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class CommandPageAssemblers {
    private static final String NL = System.lineSeparator();
    private final Type root;

    public CommandPageAssemblers(Type root) {
        this.root = root;
    }

    /** The page for "" (the command list) or for one sub command name or alias. */
    public Optional<String> page(String pagePath, boolean alphaSort) {
        String path = pagePath == null ? "" : pagePath.trim();
        StringBuilder sb = new StringBuilder();
        if (path.isEmpty()) {
            sb.append(root.getName().toUpperCase()).append(aliases(root)).append(NL).append(root.getDescription()).append(NL).append(NL);
            List<Type> types = new ArrayList<>(root.getSubTypes());
            if (alphaSort) {
                types.sort(Comparator.comparing(Type::getName));
            }
            for (Type type : types) {
                sb.append(String.format("  %-32s %s%n", type.getName() + aliases(type), type.getDescription()));
            }
            return Optional.of(sb.toString());
        }
        Type type = root.findSubType(path);
        if (type == null) {
            return Optional.empty();
        }
        sb.append(root.getName()).append(' ').append(type.getName()).append(aliases(type)).append(NL).append(type.getDescription()).append(NL);
        for (Option<?> parameter : type.getParameters()) {
            sb.append(String.format("  %-36s %s%n", "<" + parameter.getName() + ">", parameter.getDescription()));
        }
        for (Option<?> option : type.getOptions()) {
            String name = "-" + option.getName() + (option.getAliases().isEmpty() ? "" : "|-" + String.join("|-", option.getAliases()));
            String text = option.getDescription() + (option.isRequired() ? " (required)" : "")
                    + (option.getDefaultValue() != null && !option.isFlag() ? " (default " + option.getDefaultValue() + ")" : "");
            sb.append(String.format("  %-36s %s%n", name, text));
        }
        return Optional.of(sb.toString());
    }

    private static String aliases(Type type) {
        return type.getAliases().isEmpty() ? "" : "|" + String.join("|", type.getAliases());
    }
}
