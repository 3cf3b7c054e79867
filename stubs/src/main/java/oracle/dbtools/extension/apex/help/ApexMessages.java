/* Stand-in for SQLcl's ApexMessages: texts of the APEX export from the ApexMessages bundle; a missing key is its own text. */
package oracle.dbtools.extension.apex.help;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ApexMessages {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ApexMessages.class.getName());

    public static String getString(String key) {
        try {
            return BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
