/* Stand-in for SQLcl's SqlRecognizer: the names a DDL statement creates and the tables and types it refers to, found with regular expressions. */
package oracle.dbtools.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SqlRecognizer {
    private static final String NAME = "(?:\"[^\"]+\"|[A-Za-z][\\w$#]*)";
    private static final String QUALIFIED = NAME + "(?:\\s*\\.\\s*" + NAME + ")?";
    private static final Pattern CREATED = Pattern.compile("(?is)\\bCREATE\\s+(?:OR\\s+REPLACE\\s+)?"
            + "(?:(?:NON)?EDITIONABLE\\s+|FORCE\\s+|NOFORCE\\s+|PUBLIC\\s+|GLOBAL\\s+TEMPORARY\\s+|UNIQUE\\s+|BITMAP\\s+)*"
            + "(?:(?:PACKAGE|TYPE)\\s+BODY|MATERIALIZED\\s+VIEW|DATABASE\\s+LINK|\\w+)\\s+(" + QUALIFIED + ")");
    /** Referenced by name: foreign keys, indexed and triggering tables, object tables, subtypes, collection types, the tables of a query. */
    private static final Pattern REFERENCED = Pattern.compile("(?is)\\b(?:REFERENCES|ON|OF|UNDER|FROM|JOIN)\\s+(" + QUALIFIED + ")");
    /** The column or attribute list right after the created name. */
    private static final Pattern LIST_START = Pattern.compile("(?is)\\s*(?:FORCE\\s+)?(?:(?:AS|IS)\\s+OBJECT\\s*|UNDER\\s+" + QUALIFIED + "\\s*)?\\(");
    /** "name [IN|OUT] type" at the start of an item of that list that is no constraint. */
    private static final Pattern COLUMN_TYPE = Pattern.compile("(?is)\\s*(?!(?:CONSTRAINT|PRIMARY|FOREIGN|UNIQUE|CHECK|SUPPLEMENTAL|PERIOD|SCOPE)\\b)" + NAME + "\\s+(?:IN\\s+OUT\\s+|IN\\s+|OUT\\s+)?(?:NOCOPY\\s+)?(" + QUALIFIED + ")");
    /** Words the patterns above also catch that are no object: built-in types and keywords. */
    private static final Set<String> BUILT_IN = new HashSet<>(Arrays.asList("VARCHAR2", "NVARCHAR2", "VARCHAR",
            "CHAR", "NCHAR", "CHARACTER", "NUMBER", "NUMERIC", "DECIMAL", "DEC", "INTEGER", "INT", "SMALLINT", "FLOAT",
            "REAL", "DOUBLE", "BINARY_FLOAT", "BINARY_DOUBLE", "BINARY_INTEGER", "PLS_INTEGER", "BOOLEAN", "LONG", "RAW",
            "DATE", "TIMESTAMP", "INTERVAL", "BLOB", "CLOB", "NCLOB", "BFILE", "ROWID", "UROWID", "XMLTYPE", "JSON",
            "DUAL", "SELECT", "REF", "NOT", "NULL", "DEFAULT", "GENERATED", "AS", "INVISIBLE", "VISIBLE", "VIRTUAL", "ASC", "DESC",
            "DELETE", "UPDATE", "INSERT", "COMMIT", "SCHEMA", "DATABASE"));

    private final List<String> objectNames = new ArrayList<>();
    private final List<String> referencedTypes = new ArrayList<>();

    public SqlRecognizer(String ddl) {
        String text = null == ddl ? "" : ddl.replaceAll("--[^\n]*|/\\*(?s:.*?)\\*/|'[^']*'", " ");
        Matcher created = CREATED.matcher(text);
        if (created.find()) {
            Matcher list = LIST_START.matcher(text).region(created.end(), text.length());
            if (list.lookingAt()) {
                for (String item : listItems(text, list.end())) {
                    Matcher column = COLUMN_TYPE.matcher(item);
                    if (column.lookingAt()) {
                        add(referencedTypes, column.group(1));
                    }
                }
            }
            do {
                add(objectNames, created.group(1));
            } while (created.find());
        }
        Matcher referenced = REFERENCED.matcher(text);
        while (referenced.find()) {
            add(referencedTypes, referenced.group(1));
        }
        referencedTypes.removeAll(objectNames);
    }

    /** The names of the objects the DDL creates, the first one being the main object (without schema). */
    public List<String> getObjectNames() {
        return objectNames;
    }

    /** The tables and user types the DDL refers to (without schema), built-in types left out. */
    public List<String> getReferencedTypes() {
        return referencedTypes;
    }

    /** The comma separated items of the parenthesised list that starts at from. */
    private static List<String> listItems(String text, int from) {
        List<String> items = new ArrayList<>();
        int depth = 1;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if ('(' == c) {
                depth++;
            } else if (')' == c && 0 == --depth || ',' == c && 1 == depth) {
                items.add(text.substring(from, i));
                from = i + 1;
                if (0 == depth) {
                    break;
                }
            }
        }
        return items;
    }

    /** Adds the name without its schema: a quoted name as written, any other in upper case. */
    private static void add(List<String> names, String qualified) {
        String last = qualified.replaceFirst("^.*\\.\\s*", "");
        String name = last.startsWith("\"") ? last.substring(1, last.length() - 1) : last.toUpperCase();
        if (!BUILT_IN.contains(name) && !names.contains(name)) {
            names.add(name);
        }
    }
}
