package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers for the generated SQL and changelogs.
 */
public class LiquibaseStringUtils {

    /**
     * @return the whole content of the CLOB, null for a null CLOB
     */
    public static String clobToString(Clob clob) throws SQLException, IOException {
        if (null == clob) {
            return null;
        }
        StringWriter out = new StringWriter();
        try (Reader in = clob.getCharacterStream()) {
            in.transferTo(out);
        }
        return out.toString();
    }

    /**
     * Strips the SQL terminator of a DDL text: the trailing white space, ';' and '/'.
     */
    public static String trimEndofSql(String sql) {
        String ret = sql.stripTrailing();
        while (ret.endsWith(";") || ret.endsWith("/")) {
            ret = ret.substring(0, ret.length() - 1).stripTrailing();
        }
        return ret;
    }

    /**
     * @return the index of the n-th (1 based) occurrence of c in str, -1 when there are fewer
     */
    public static int nthOccurrence(String str, char c, int n) {
        int pos = -1;
        for (int i = 0; i < n; i++) {
            pos = str.indexOf(c, pos + 1);
            if (pos < 0) {
                break;
            }
        }
        return pos;
    }

    /**
     * Splits str into pieces of at most size characters; an empty string gives one empty piece.
     */
    public static List<String> splitString(String str, int size) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        do {
            pieces.add(str.substring(start, Math.min(str.length(), start + size)));
            start += size;
        } while (start < str.length());
        return pieces;
    }

    /**
     * Replaces every occurrence of token in template by value, taken literally; a null value removes the token.
     */
    public static String replaceVal(String token, String value, String template) {
        return template.replace(token, null == value ? "" : value);
    }

    /**
     * @return str without leading and trailing white space, null for null
     */
    public static String trim(String str) {
        return null == str ? null : str.trim();
    }
}
