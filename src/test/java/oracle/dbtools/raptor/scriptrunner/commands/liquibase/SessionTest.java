package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** A test that runs lb lines in a session of its own, in a folder of its own. */
abstract class SessionTest {
    /**
     * A fresh folder for every test.
     */
    @TempDir
    Path dir;
    LbSession lb;

    @BeforeEach
    void connect() throws Exception {
        // A new session and database each time, so tests share no state.
        lb = new LbSession(dir);
    }

    /**
     * The whole output is the failure message.
     */
    static void contains(String out, String expected) {
        assertTrue(out.contains(expected), out);
    }
}
