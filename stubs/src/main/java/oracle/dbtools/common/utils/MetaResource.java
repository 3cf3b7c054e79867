/* Stand-in for SQLcl's MetaResource: a classpath resource named by its class loader and path. */
package oracle.dbtools.common.utils;

import java.io.IOException;
import java.io.InputStream;

public class MetaResource {
    private final ClassLoader loader;
    private final String path;

    public MetaResource(ClassLoader loader, String path) {
        this.loader = loader;
        this.path = path;
    }

    public InputStream openStream() throws IOException {
        InputStream in = loader.getResourceAsStream(path);
        if (null == in) {
            throw new IOException("Resource not found: " + path);
        }
        return in;
    }
}
