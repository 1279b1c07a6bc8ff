package main.thanatos_9150;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.BeforeEach;

/**
 * Test data in the metadata database of config/platform.properties, and runs of QCVerification
 * as a user starts it.
 */
abstract class QcTestSupport {

	static final String URL = "jdbc:mysql://127.0.0.1:3306/";
	/**
	 * Every metadata table the helpers or the task write; emptying them before each test lets the
	 * tests reuse the same ids.
	 */
	static final String[] TABLES = { "bdi_tbl_34", "bdi_tbl_30", "bdi_tbl_45", "bdi_tbl_53", "bdi_tbl_1161",
			"bdi_tbl_57", "bdi_tbl_1020", "bdi_tbl_32", "bdi_tbl_16", "bdi_tbl_28", "bdi_tbl_142" };

	@BeforeEach
	void clearMetadata() throws Exception {
		for (String table : TABLES) {
			sql("qc_meta", "delete from " + table);
		}
	}

	static Connection connect(String database) throws Exception {
		return DriverManager.getConnection(URL + database, "qc", "qc");
	}

	static void sql(String database, String sql, Object... params) throws Exception {
		try (Connection c = connect(database); PreparedStatement s = c.prepareStatement(sql)) {
			// JDBC parameter indexes start at 1, so params[0] binds to the first ?.
			for (int i = 0; i < params.length; i++) {
				s.setObject(i + 1, params[i]);
			}
			s.executeUpdate();
		}
	}

	static Object value(String sql, Object... params) throws Exception {
		try (Connection c = connect("qc_meta"); PreparedStatement s = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				s.setObject(i + 1, params[i]);
			}
			ResultSet rs = s.executeQuery();
			// First column of the first row, or null when the query returns no rows.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** A fresh database holding the given statements. */
	static void destination(String database, String... statements) throws Exception {
		// The empty name connects with no default database, so the drop and create below work on
		// any database name.
		try (Connection c = connect(""); Statement s = c.createStatement()) {
			// Dropping first means each test starts from a database holding only its own
			// statements.
			s.execute("drop database if exists `" + database + "`");
			s.execute("create database `" + database + "`");
			s.execute("use `" + database + "`");
			for (String statement : statements) {
				s.execute(statement);
			}
		}
	}

	/** Enciphers as the stored credentials are: AES/ECB/PKCS5Padding, Base64. */
	static String encipher(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Decrypt reads these back only when DECIPHER_KEY in the settings is this same
		// 16-character key.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("QcVerifyKey-9150".getBytes(StandardCharsets.UTF_8), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Task taskId runs process processId of use case 7, and mail goes through mailx. */
	static void task(int taskId, int processId) throws Exception {
		sql("qc_meta", "insert into bdi_tbl_34(bdi_attrib_560,bdi_attrib_562,bdi_attrib_565,bdi_attrib_567) values (?,?,'start','owner')",
				taskId, "{\"bdi_attrib_938\":" + processId + "}");
		sql("qc_meta", "insert into bdi_tbl_30 values (7,'Sales QC','Checks the sales outputs')");
		sql("qc_meta", "insert into bdi_tbl_45 values (?,7)", processId);
		// A mail account row of nulls, which the approval tests overwrite with their own host, id
		// and password.
		sql("qc_meta", "insert into bdi_tbl_16 values (null,null,null)");
	}

	/** Output tableId of the process, held at destination destId. */
	static void output(int tableId, int processId, String filePath, String name, int destId, String delimiter,
			Integer header) throws Exception {
		sql("qc_meta", "insert into bdi_tbl_53(bdi_attrib_1100,bdi_attrib_938,bdi_attrib_1033) values (?,?,?)", tableId,
				processId, filePath);
		sql("qc_meta", "insert into bdi_tbl_1161(bdi_attrib_1100,bdi_attrib_1102,bdi_attrib_223,bdi_attrib_1108,bdi_attrib_1109) values (?,?,?,?,?)",
				tableId, name, destId, delimiter, header);
	}

	static void destinationRow(int destId, String details, Integer dynamicFlag, String pattern) throws Exception {
		// details is the connection as JSON, stored enciphered; flag 1 with a pattern names the
		// database by that pattern.
		sql("qc_meta", "insert into bdi_tbl_1020 values (?,?,?,?)", destId, encipher(details), dynamicFlag, pattern);
	}

	/** Runs QCVerification in this JVM, its own static fields reset as in a new one. */
	static void run(int taskId) throws Exception {
		// Without this reset a second main in the same JVM would start from the previous run's
		// values.
		for (String name : new String[] { "stepNo", "taskId" }) {
			Field field = QCVerification.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setInt(null, 0);
		}
		QCVerification.main(new String[] { String.valueOf(taskId), "1", "INFO" });
	}

	static Object status(int taskId) throws Exception {
		return value("select bdi_attrib_569 from bdi_tbl_34 where bdi_attrib_560 = ?", taskId);
	}

	static Object sample(int tableId) throws Exception {
		return value("select bdi_attrib_1213 from bdi_tbl_53 where bdi_attrib_1100 = ?", tableId);
	}

	static String mysqlDetails(String password) {
		return "{\"db_type\":\"MYSQL\",\"host\":\"127.0.0.1\",\"port\":\"3306\",\"login\":\"qc\",\"pwd\":\"" + password
				+ "\",\"dbname\":\"qc_dest\"}";
	}
}
