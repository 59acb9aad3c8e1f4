/*
 * Checks that Server's JDBC URL for a named database connects while the server runs, and that
 * stopping an already stopped Server throws IllegalStateException instead of returning a result.
 */
package com.dortafen.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void jdbcUrlConnectsUntilStopped() throws Exception {
		String baseDir = folder.newFolder().getPath();
		Server server = Server.builder().setPort(0).setBaseDir(baseDir).setDataDir(baseDir + "/data")
				.addArgument("--user=root").build();
		server.start();
		try (Connection connection = DriverManager.getConnection(server.getJdbcUrl("mysql"), "root", "")) {
			// The catalog matching "mysql" shows the name given to getJdbcUrl is the database the
			// connection opens.
			assertEquals("mysql", connection.getCatalog());
		}
		server.stop();

		// No @After exists here, so the server is stopped inline and the second stop must fail.
		IllegalStateException stopped = assertThrows(IllegalStateException.class, server::stop);
		assertEquals("Server is not running", stopped.getMessage());
	}
}
