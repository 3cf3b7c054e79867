/* Stand-in for SQLcl's Version: a dotted version number ("19.3.0") compared part by part. */
package oracle.dbtools.common.utils;

public class Version implements Comparable<Version> {
    private final int[] parts;

    public Version(String version) {
        String[] texts = version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            String digits = texts[i].replaceAll("\\D.*", "");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int diff = Integer.compare(i < parts.length ? parts[i] : 0, i < other.parts.length ? other.parts[i] : 0);
            if (0 != diff) {
                return diff;
            }
        }
        return 0;
    }
}
