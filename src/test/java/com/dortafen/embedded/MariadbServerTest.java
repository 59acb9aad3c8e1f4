/*
 * Tests the start, stop and failure behaviour of MariadbServer, talking to it over JDBC as root
 * with an empty password. Each test calls build() to make a server whose base, lib and data
 * directories sit in a fresh temporary folder, with port 0 and any extra arguments the test
 * passes. The test then starts it, and the @After method stops whichever server the last build()
 * stored.
 */
package com.dortafen.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dortafen.embedded.exception.MariadbServerException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MariadbServerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File dataDir;

    private MariadbServer server;

    /**
     * Every call makes a new base folder and overwrites the server and dataDir fields, so
     * connect() and stopServer() always act on the most recent build.
     */
    private MariadbServer build(final String... arguments) throws Exception {
        File baseDir = folder.newFolder();
        dataDir = new File(baseDir, "data");
        server = MariadbServer.builder()
                .setPort(0)
                .setBaseDir(baseDir.getPath())
                .setLibDir(baseDir.getPath() + "/libs")
                .setDataDir(dataDir.getPath())
                .addArgument("--user=root")
                .addArgument(arguments)
                .build();
        return server;
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:" + server.getPort() + "/mysql", "root", "");
    }

    @After
    public void stopServer() {
        // Runs after every test, even ones that already stopped the server; a second stop returns
        // false rather than throwing, as stopEndsTheServerOnce checks.
        server.stop();
    }

    @Test
    public void startAnswersSqlOnItsPortWithItsDataDir() throws Exception {
        build("--max_connections=17").start();

        assertTrue(server.isRunning());
        // Port 0 was requested, so a nonzero value shows getPort reports the port actually bound
        // once started.
        assertNotEquals(0, server.getPort());
        try (Connection connection = connect();
             ResultSet result = connection.createStatement().executeQuery("SELECT @@datadir, @@max_connections")) {
            result.next();
            // Both paths are canonicalized so a trailing separator or symbolic link in the
            // server's reported datadir does not fail the comparison.
            assertEquals(dataDir.getCanonicalPath(), new File(result.getString(1)).getCanonicalPath());
            // The 17 passed to build() shows that added arguments reach the server process.
            assertEquals(17, result.getInt(2));
        }
    }

    @Test
    public void stopEndsTheServerOnce() throws Exception {
        build().start();

        assertTrue(server.stop());
        assertFalse(server.isRunning());
        assertThrows(SQLException.class, this::connect);
        assertFalse(server.stop());
    }

    @Test
    public void startFailures() throws Exception {
        build().start();
        MariadbServerException running = assertThrows(MariadbServerException.class, server::start);
        assertEquals("Server is already running", running.getMessage());
        // Stopped here because the next build() replaces the server field, leaving stopServer to
        // stop only the second server.
        server.stop();

        // An unknown option makes the server fail at startup, which start reports as a
        // MariadbServerException.
        build("--no-such-option");
        MariadbServerException failed = assertThrows(MariadbServerException.class, server::start);
        assertEquals("Failed to start server", failed.getMessage());
        assertFalse(server.isRunning());
    }
}
