package oracle.dbtools.raptor.scriptrunner.commands.liquibase;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import liquibase.util.LiquibaseUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LbCommandTest {
    @TempDir
    Path dir;

    @Test
    void versionPrintsLiquibaseAndExtensionVersions() throws Exception {
        String out = new LbSession(dir).run("lb version");
        assertTrue(out.contains("Liquibase version:    " + LiquibaseUtil.getBuildVersionInfo()), out);
        assertTrue(out.contains("Extension Version:   24.1.0.0/24.1.37-"), out);
    }
}
