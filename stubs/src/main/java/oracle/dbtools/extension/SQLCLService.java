/* Stand-in for SQLcl's SQLCLService: the ServiceLoader entry point of an SQLcl extension. */
package oracle.dbtools.extension;

import oracle.dbtools.raptor.newscriptrunner.CommandListener;

public interface SQLCLService {
    Class<? extends CommandListener> getCommandListener();

    String getExtensionName();

    String getExtensionDescription();

    String getExtensionVersion();
}
