/*
 * Checks sampling of file outputs read over SFTP on port 2222 and from an S3 bucket kept under
 * stubs/run/s3/data. Each test writes the file, stores the output and its enciphered destination,
 * and runs the task in this JVM or, through runAsUser, in a child JVM that must exit by itself. A
 * missing file or an SFTP host key not found in known_hosts should end the task at 25.
 */
package main.thanatos_9150;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Output files on the SFTP and S3 stand-ins that stubs/start runs. */
class FileOutputTest extends QcTestSupport {

	static final String SFTP = "{\"db_type\":\"SFTP\",\"host\":\"127.0.0.1\",\"port\":\"2222\",\"login\":\"qc\",\"pwd\":\"qcsftp\"}";

	static void salesFile() throws Exception {
		StringBuilder lines = new StringBuilder("id|region|total\n");
		// Writes 29 data rows, e.g. 1|r1|10, of which the test expects the sample to keep 24.
		for (int i = 1; i < 30; i++) {
			lines.append(i).append("|r").append(i).append("|").append(i * 10).append("\n");
		}
		Files.createDirectories(Path.of("stubs/run/sftp/out"));
		Files.writeString(Path.of("stubs/run/sftp/out/sales.txt"), lines);
	}

	/** Runs the task as a user starts it, in a JVM of its own, which must end by itself. */
	static void runAsUser(int taskId) throws Exception {
		// The child gets this test's class path and its own user.home, so anything it reads from
		// the home folder comes from stubs/run/home.
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Duser.home=stubs/run/home", "-cp", System.getProperty("java.class.path"),
				"main.thanatos_9150.QCVerification", String.valueOf(taskId), "1", "INFO").redirectErrorStream(true)
				.redirectOutput(new File("target/child-" + taskId + ".log")).start();
		boolean ended = child.waitFor(60, TimeUnit.SECONDS);
		// Kills the child if it overran the wait, so a hung run does not outlive the test.
		child.destroyForcibly();
		assertTrue(ended, "QCVerification did not end within a minute");
	}

	@Test
	void samplesSftpFileWithHeaderAndEnds() throws Exception {
		salesFile();
		task(301, 701);
		output(3, 701, "out/sales.txt", "sales", 31, "|", 1);
		destinationRow(31, SFTP, 0, null);

		runAsUser(301);

		// The sample column holds JSON text mapping the output name to its rows, with every field
		// as a string.
		JSONArray rows = new JSONObject(sample(3).toString()).getJSONArray("sales");
		assertEquals(24, rows.length());
		assertTrue(new JSONObject("{\"id\":\"1\",\"region\":\"r1\",\"total\":\"10\"}").similar(rows.getJSONObject(0)));
		assertEquals(110, status(301));
	}

	/** The last two lines have an empty last field and a missing one. */
	@Test
	void samplesS3FileWithoutHeader() throws Exception {
		Files.createDirectories(Path.of("stubs/run/s3/data/qc-bucket/in"));
		Files.writeString(Path.of("stubs/run/s3/data/qc-bucket/in/orders.csv"), "1,a\n2,\n3\n");
		task(302, 702);
		output(4, 702, "s3", "orders.csv", 32, ",", 0);
		destinationRow(32, "{\"db_type\":\"AWS\",\"access_key\":\"qcaccess\",\"secret_key\":\"qcsecret\",\"region\":\"us-west-2\",\"bucket\":\"qc-bucket\",\"directory\":\"in/\"}", 0, null);

		run(302);

		// Without a header the columns are named header1, header2 and so on, and a missing last
		// field comes out as an empty string like an empty one.
		assertTrue(new JSONObject("{\"orders.csv\":[{\"header1\":\"1\",\"header2\":\"a\"},{\"header1\":\"2\",\"header2\":\"\"},{\"header1\":\"3\",\"header2\":\"\"}]}")
				.similar(new JSONObject(sample(4).toString())));
		assertEquals(110, status(302));
	}

	@Test
	void missingSftpFileFailsTaskAndEnds() throws Exception {
		task(304, 704);
		output(3, 704, "out/missing.txt", "sales", 31, "|", 1);
		destinationRow(31, SFTP, 0, null);

		runAsUser(304);

		assertEquals(25, status(304));
	}

	@Test
	void sftpServerWithUnknownKeyFailsTask(@TempDir Path home) throws Exception {
		salesFile();
		Files.createDirectories(home.resolve(".ssh"));
		Files.createFile(home.resolve(".ssh/known_hosts"));
		task(303, 703);
		output(3, 703, "out/sales.txt", "sales", 31, "|", 1);
		destinationRow(31, SFTP, 0, null);

		String userHome = System.getProperty("user.home");
		// An empty known_hosts in a temporary home leaves the server's key unknown; user.home is
		// restored even if the run throws.
		System.setProperty("user.home", home.toString());
		try {
			run(303);
		} finally {
			System.setProperty("user.home", userHome);
		}

		assertEquals(25, status(303));
	}
}
