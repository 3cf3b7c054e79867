/* Stand-in for SQLcl's Connected: tells the host whether a command needs a database connection. */
package oracle.dbtools.raptor.newscriptrunner.commands;

public interface Connected {
    boolean needsConnection();
}
