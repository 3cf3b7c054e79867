/* Stand-in for SQLcl's MessagesBase: a message bundle read with ResourceBundle and formatted with MessageFormat. */
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MessagesBase {
    private final ResourceBundle bundle;
    private final ClassLoader loader;

    protected MessagesBase(String bundleName, ClassLoader loader) {
        this.bundle = ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
        this.loader = loader;
    }

    /** The text of the key; a key the bundle lacks is its own text. */
    protected String getStringImpl(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    protected String formatImpl(String key, Object... arguments) {
        return MessageFormat.format(getStringImpl(key), arguments);
    }

    /** The image whose resource path is the text of the key, or null. */
    protected Image getImageImpl(String key) {
        URL url = loader.getResource(getStringImpl(key));
        return null == url ? null : Toolkit.getDefaultToolkit().getImage(url);
    }

    /** The icon whose resource path is the text of the key, or null. */
    protected Icon getIconImpl(String key) {
        URL url = loader.getResource(getStringImpl(key));
        return null == url ? null : new ImageIcon(url);
    }

    /** The text of the key as an Integer, or null when it is not a number. */
    protected Integer getIntegerImpl(String key) {
        try {
            return Integer.valueOf(getStringImpl(key).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    protected ResourceBundle getResourceBundle() {
        return bundle;
    }
}
