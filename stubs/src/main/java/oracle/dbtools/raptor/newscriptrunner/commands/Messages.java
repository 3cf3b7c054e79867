/* Stand-in for SQLcl's command messages (oracle.dbtools.raptor.newscriptrunner.commands.Messages). */
package oracle.dbtools.raptor.newscriptrunner.commands;

import oracle.dbtools.raptor.utils.MessagesBase;

public class Messages extends MessagesBase {
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.commands.Messages"; //$NON-NLS-1$
    private static final Messages INSTANCE = new Messages();

    private Messages() {
        super(BUNDLE_NAME, Messages.class.getClassLoader());
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
}
