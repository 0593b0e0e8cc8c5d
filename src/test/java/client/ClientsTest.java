/*
 * Runs the client.Request and client.Trans programs as separate JVM processes against one local
 * HTTP server, started once for the class from stubs/L10nServer.java, and checks their exit codes,
 * output streams and written files. startServer has to finish first, because every test passes the
 * host it sets, and stopServer kills the process at the end. All tests share the server's stored
 * strings, so each test that depends on an upload does that upload itself.
 */
package client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClientsTest {

	static final String JAVA = System.getProperty("java.home") + "/bin/java";
	static final String TOKEN = "TESTTOKEN";
	static Process server;
	static String host;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Port 0 makes the OS pick a free port, and the socket is closed at once so the server can
		// bind that same port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Both server streams are merged so a startup failure shows up as the line read below.
		server = new ProcessBuilder(JAVA, "stubs/L10nServer.java", "" + port, TOKEN).redirectErrorStream(true).start();
		// readLine blocks until the server prints its ready line, so no test connects before it
		// listens.
		assertEquals("listening on " + port, new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
		host = "localhost:" + port;
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	// runs a client in its own JVM; returns {exit code, stdout, stderr}
	static String[] run(String... args) throws Exception {
		// The classpath is relative, so tests must run from the project root after compilation.
		List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", "target/classes"));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).start();
		// Reading each stream to its end waits for the child to exit.
		String out = new String(p.getInputStream().readAllBytes()), err = new String(p.getErrorStream().readAllBytes());
		return new String[] { "" + p.waitFor(), out, err };
	}

	String file(String name, String text) throws Exception {
		// newFile throws if the name already exists in this test's folder.
		File f = tmp.newFile(name);
		Files.writeString(f.toPath(), text);
		return f.getPath();
	}

	@Test
	public void uploadStoresStrings() throws Exception {
		String[] r = run("client.Request", "-h", host, TOKEN, "app-upload", "ar", file("lang.ar.txt", "hello=marhaba\nbye=salam\n"));
		assertTrue(r[1] + r[2], r[1].contains("\"strings\":2"));
	}

	@Test
	public void translateUsesUploadedStrings() throws Exception {
		// The upload gives app-trans/ar a value for hello only, so other must pass through
		// unchanged.
		run("client.Request", "-h", host, TOKEN, "app-trans", "ar", file("lang.ar.txt", "hello=marhaba\n"));
		File out = new File(tmp.getRoot(), "lang.ar.out");
		String[] r = run("client.Trans", "-h", host, TOKEN, "app-trans", "ar", file("lang.txt", "hello=Hello\nother=Other\n"), out.getPath());
		assertEquals(r[2], "0", r[0]);
		assertEquals("hello=marhaba\nother=Other\n", Files.readString(out.toPath()));
	}

	@Test
	public void refusedTokenExitsWithJsonError() throws Exception {
		File out = new File(tmp.getRoot(), "lang.ar.out");
		// With a refused token the client must exit 1, print a JSON error on stderr and write no
		// output file.
		String[] r = run("client.Trans", "-h", host, "WRONG", "app-trans", "ar", file("lang.txt", "hello=Hello\n"), out.getPath());
		assertEquals("1", r[0]);
		assertTrue(r[2], r[2].startsWith("{\"error\":"));
		assertFalse(out.exists());
	}

	@Test
	public void wrongArgumentCountPrintsUsage() throws Exception {
		// Two arguments are too few for either client, which prints its usage to stdout.
		assertTrue(run("client.Request", "a", "b")[1].startsWith("Usage: cmd"));
		assertTrue(run("client.Trans", "a", "b")[1].startsWith("Usage: cmd"));
	}
}
