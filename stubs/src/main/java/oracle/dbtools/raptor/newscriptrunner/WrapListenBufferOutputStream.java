/* Stand-in for SQLcl's WrapListenBufferOutputStream: a wrapper around the stream script output goes to. */
package oracle.dbtools.raptor.newscriptrunner;

import java.io.FilterOutputStream;
import java.io.OutputStream;

public class WrapListenBufferOutputStream extends FilterOutputStream {
    public WrapListenBufferOutputStream(OutputStream out) {
        super(out);
    }
}
