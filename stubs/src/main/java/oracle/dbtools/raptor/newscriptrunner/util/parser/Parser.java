/* Stand-in for SQLcl's command line Parser: parses a whole line against a Type tree. */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Parser {
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final Type root;

    public Parser(Type root, Object environment) {
        this.root = root;
    }

    public Optional<ParsedCommand> parse(String line, Consumer<String> errors) {
        List<String> words = new ArrayList<>();
        Matcher m = TOKEN.matcher(line.trim());
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        if (words.isEmpty() || !root.matches(words.get(0))) {
            errors.accept("Not a " + root.getName() + " command: " + line);
            return Optional.empty();
        }
        if (words.size() < 2) {
            errors.accept("A " + root.getName() + " command is required. Try: help " + root.getName());
            return Optional.empty();
        }
        Type type = root.findSubType(words.get(1));
        if (type == null) {
            errors.accept("Unknown command: " + words.get(1));
            return Optional.empty();
        }
        ParsedCommand parsed = new ParsedCommand(type);
        int errorCount = 0;
        int position = 0;
        for (int i = 2; i < words.size(); i++) {
            String word = words.get(i);
            if (!word.startsWith("-")) {
                if (position >= type.getParameters().size()) {
                    errors.accept("Unexpected value: " + word);
                    errorCount++;
                } else {
                    parsed.setParameter(type.getParameters().get(position++), word);
                }
                continue;
            }
            String name = word.replaceFirst("^--?", "");
            Option<?> option = type.getOptions().stream().filter(o -> o.matches(name)).findFirst().orElse(null);
            if (option == null) {
                errors.accept("Unknown option " + word + " for " + type.getName());
                errorCount++;
            } else if (option.isFlag()) {
                boolean valueGiven = i + 1 < words.size() && words.get(i + 1).matches("(?i)true|false");
                parsed.setOption(option, valueGiven ? Boolean.valueOf(words.get(++i)) : Boolean.TRUE);
            } else if (i + 1 >= words.size()) {
                errors.accept("Option " + word + " needs a value");
                errorCount++;
            } else {
                try {
                    parsed.setOption(option, convert(option, words.get(++i)));
                } catch (NumberFormatException e) {
                    errors.accept("Option " + word + " needs a number: " + words.get(i));
                    errorCount++;
                }
            }
        }
        for (Option<?> option : type.getOptions()) {
            if (option.isRequired() && !parsed.getOptions().containsKey(option.getName())) {
                errors.accept("Missing required option -" + option.getName() + " for " + type.getName());
                errorCount++;
            }
        }
        return errorCount == 0 ? Optional.of(parsed) : Optional.empty();
    }

    private static Object convert(Option<?> option, String value) {
        if (option.getValueClass() == Integer.class) {
            return Integer.valueOf(value);
        }
        if (option.getValueClass() == ArrayList.class) {
            return new ArrayList<>(Arrays.asList(value.split("\\s*,\\s*")));
        }
        return value;
    }
}
