/*
 * Checks Hive outputs, whose jdbc:hive2 destination is served by the local MySQL port. The table
 * sits in a database named by a JSON pattern of fixed text qc, delimiter _, then today's date as
 * yyyyMMdd, so the test creates that database under the same name.
 */
package main.thanatos_9150;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** Hive outputs, through the Hive JDBC driver stand-in of stubs/. */
class HiveOutputTest extends QcTestSupport {

	static final String HIVE = "{\"db_type\":\"HIVE\",\"host\":\"127.0.0.1\",\"port\":\"3306\",\"login\":\"qc\",\"pwd\":\"qc\",\"dbname\":\"unused\"}";

	@Test
	void samplesHiveTableInDatabaseNamedByPattern() throws Exception {
		destination("qc_" + new SimpleDateFormat("yyyyMMdd").format(new Date()),
				"create table orders(id int, amount int, card varchar(20))",
				"insert into orders values (1,10,'c1'),(2,20,'c2'),(3,30,'c3')");
		// card is flagged Y for table 2, and the expected rows leave it out, while bdi_tbl_32 gets
		// a row for service 9150.
		sql("qc_meta", "insert into bdi_tbl_57 values (2,'id',null),(2,'amount',null),(2,'card','Y')");
		sql("qc_meta", "insert into bdi_tbl_32 values (9150,'etl')");
		task(201, 601);
		output(2, 601, null, "orders", 21, null, null);
		destinationRow(21, HIVE, 1,
				"[{\"type\":\"fixed text\",\"value\":\"qc\",\"delimiter\":\"_\"},{\"type\":\"date format\",\"value\":\"yyyyMMdd\",\"delimiter\":null}]");

		run(201);

		JSONArray rows = new JSONObject(sample(2).toString()).getJSONArray("orders");
		assertTrue(new JSONArray("[{\"id\":\"1\",\"amount\":\"10\"},{\"id\":\"2\",\"amount\":\"20\"},{\"id\":\"3\",\"amount\":\"30\"}]")
				.similar(rows));
		// bdi_attrib_1113 receives the table's row count, 3 here.
		assertEquals(3, value("select bdi_attrib_1113 from bdi_tbl_1161 where bdi_attrib_1100 = 2"));
		assertEquals(110, status(201));
	}

	@Test
	void patternThatIsNoJsonArrayFailsTask() throws Exception {
		task(202, 602);
		output(2, 602, null, "orders", 21, null, null);
		// A plain text pattern instead of a JSON array should leave no sample and end the task at
		// 25.
		destinationRow(21, HIVE, 1, "qc_{yyyyMMdd}");

		run(202);

		assertNull(sample(2));
		assertEquals(25, status(202));
	}
}
