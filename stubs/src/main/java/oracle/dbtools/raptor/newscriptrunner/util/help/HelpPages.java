/* Stand-in for SQLcl's HelpPages: the help text of a command by page path. */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.List;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;

public class HelpPages {
    private final List<CommandPageAssemblers> assemblers;
    private final boolean alphaSort;

    HelpPages(List<CommandPageAssemblers> assemblers, boolean alphaSort) {
        this.assemblers = assemblers;
        this.alphaSort = alphaSort;
    }

    public Optional<String> get(String pagePath) {
        return assemblers.stream().map(a -> a.page(pagePath, alphaSort)).flatMap(Optional::stream).findFirst();
    }
}
