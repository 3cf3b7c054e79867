/* Stand-in for SQLcl's IHelp: a command that supplies its own help pages. */
package oracle.dbtools.raptor.newscriptrunner;

import java.util.Optional;

public interface IHelp {
    String getCommand();

    Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath);

    boolean isSqlPlus();
}
