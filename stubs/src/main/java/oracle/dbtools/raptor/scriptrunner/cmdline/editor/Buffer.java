/* Stand-in for SQLcl's editor Buffer: the SQL*Plus buffer a script runner context holds. */
package oracle.dbtools.raptor.scriptrunner.cmdline.editor;

public class Buffer {
}
