/* Stand-in for SQLcl's parser Id: the key of a command, an option or a parameter. */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

public interface Id {
}
