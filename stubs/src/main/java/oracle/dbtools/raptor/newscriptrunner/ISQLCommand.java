/* Stand-in for SQLcl's ISQLCommand: the command line the host hands to a CommandListener. */
package oracle.dbtools.raptor.newscriptrunner;

public interface ISQLCommand {
    String getSql();

    String getLoweredTrimmedSQL();
}
