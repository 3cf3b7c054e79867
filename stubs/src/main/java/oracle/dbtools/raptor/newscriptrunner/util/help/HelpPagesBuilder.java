/* Stand-in for SQLcl's HelpPagesBuilder: collects the page assemblers of a command. */
package oracle.dbtools.raptor.newscriptrunner.util.help;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.util.parser.CommandPageAssemblers;

public class HelpPagesBuilder {
    private final List<CommandPageAssemblers> assemblers = new ArrayList<>();
    private boolean alphaSort;

    public HelpPagesBuilder(Object environment) {
    }

    public HelpPagesBuilder alphaSort() {
        alphaSort = true;
        return this;
    }

    public HelpPagesBuilder addHelpContainerFor(IHelp help) {
        return this;
    }

    public HelpPagesBuilder addPages(CommandPageAssemblers pages) {
        assemblers.add(pages);
        return this;
    }

    public HelpPages build() {
        return new HelpPages(assemblers, alphaSort);
    }
}
