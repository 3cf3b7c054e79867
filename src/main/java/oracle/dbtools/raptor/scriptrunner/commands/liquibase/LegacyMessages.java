package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

@SuppressWarnings("SpellCheckingInspection")
public class LegacyMessages extends MessagesBase {

    public static final String LB_HELP_DATA = "LB_HELP_DATA";
    public static final String LB_HELP_UPDATE = "LB_HELP_UPDATE";
    public static final String LB_HELP_TAG = "LB_HELP_TAG";
    public static final String LB_HELP_RELEASELOCKS = "LB_HELP_RELEASELOCKS";
    public static final String LB_HELP_DIFF = "LB_HELP_DIFF";
    public static final String LB_HELP_LISTLOCKS = "LB_HELP_LISTLOCKS";
    public static final String LB_HELP_ROLLBACK = "LB_HELP_ROLLBACK";
    public static final String LB_HELP_CLEARCHECKSUMS = "LB_HELP_CLEARCHECKSUMS";
    public static final String LB_HELP_CHANGELOGSYNC = "LB_HELP_CHANGELOGSYNC";
    public static final String LB_HELP_OVERVIEW = "LB_HELP_OVERVIEW";
    public static final String LB_HELP_STATUS = "LB_HELP_STATUS";
    public static final String LB_HELP_GENCONTROLFILE = "LB_HELP_GENCONTROLFILE";
    public static final String LB_HELP_VERSION = "LB_HELP_VERSION";
    public static final String LB_HELP_TAGEXISTS = "LB_HELP_TAGEXISTS";
    public static final String LB_HELP_GENOBJECT_ORDS = "LB_HELP_GENOBJECT_ORDS";
    public static final String LB_HELP_DBDOC = "LB_HELP_DBDOC";
    public static final String LB_HELP_UPDATESQL = "LB_HELP_UPDATESQL";
    public static final String LB_HELP_GENOBJECT_APEX = "LB_HELP_GENOBJECT_APEX";
    public static final String LB_HELP_GENOBJECT = "LB_HELP_GENOBJECT";
    public static final String LB_HELP_VALIDATE = "LB_HELP_VALIDATE";
    public static final String LB_HELP_GENSCHEMA = "LB_HELP_GENSCHEMA";
    public static final String LB_HELP_ROLLBACKSQL = "LB_HELP_ROLLBACKSQL";


    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.scriptrunner.commands.liquibase.LegacyMessages";
    private static final LegacyMessages INSTANCE = new LegacyMessages();

    //Private constructor
    private LegacyMessages() {
        super(BUNDLE_NAME, LegacyMessages.class.getClassLoader());
    }

    /**
     * Gets the bundle for this instance.
     *
     * @return A resource bundle with the messages for a class.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Returns the String for the given identification.
     *
     * @param resourceId Identifier of the String to be returned.
     * @return Returns the String for the given identification
     */
    public static String getString(String resourceId) {
        return INSTANCE.getStringImpl(resourceId);
    }

    /**
     * Returns the String for the given identification.
     *
     * @param resourceId Identifier of the String to be returned.
     * @return Returns the String for the given identification
     */
    public static String get(String resourceId) {
        return getString(resourceId);
    }

    /**
     * Returns the Image for the given identification.
     *
     * @param resourceId Identifier of the Image to be returned.
     * @return Image
     */
    public static Image getImage(String resourceId) {
        return INSTANCE.getImageImpl(resourceId);
    }

    /**
     * Formats a String with given Message and arguments.
     *
     * @param resourceId Identifier of the String to be formated.
     * @param arguments Arguments to format String.
     * @return Returns the formated String for the given identification
     */
    public static String format(String resourceId, Object... arguments) {
        return INSTANCE.formatImpl(resourceId, arguments);
    }


    /**
     * Returns the Icon for the given identification.
     *
     * @param resourceId Identifier of the Image to be returned.
     * @return A <code>javax.swing.Icon</code> object.
     */
    public static Icon getIcon(String resourceId) {
        return INSTANCE.getIconImpl(resourceId);
    }

    /**
     * Gets the Integer stored with the given identification.
     *
     * @param resourceId Identifier of the resource.
     * @return An Integer object with the resource with the given identification.
     */
    public static Integer getInteger(String resourceId) {
        return INSTANCE.getIntegerImpl(resourceId);
    }
}
