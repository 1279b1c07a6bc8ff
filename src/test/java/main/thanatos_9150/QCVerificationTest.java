/*
 * Checks QCVerification on a MySQL output: sampling of the customers table, the rows recorded for
 * a run, connections left after two runs in one JVM, a refused destination login and a wrong
 * argument count.
 */
package main.thanatos_9150;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.edm.internal.CommonFunction;

class QCVerificationTest extends QcTestSupport {

	/** 30 rows; ssn is PII, and row 3 has a NULL note. */
	static void customers() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int i = 1; i <= 30; i++) {
			// Builds the VALUES list, e.g. (1,'name1','ssn1','note1'),(2,...), with null as the
			// note of row 3.
			rows.append(i > 1 ? "," : "").append("(").append(i).append(",'name").append(i).append("','ssn").append(i)
					.append("',").append(i == 3 ? "null" : "'note" + i + "'").append(")");
		}
		destination("qc_dest", "create table customers(id int, name varchar(20), ssn varchar(20), note varchar(20))",
				"insert into customers values " + rows);
		// Flag Y marks ssn of table 1, which the test expects to be left out of the sample.
		sql("qc_meta", "insert into bdi_tbl_57 values (1,'id',null),(1,'name',null),(1,'ssn','Y'),(1,'note',null)");
	}

	@Test
	void samplesMysqlTableAndRecordsSuccess() throws Exception {
		customers();
		task(101, 501);
		output(1, 501, null, "customers", 11, null, null);
		destinationRow(11, mysqlDetails("qc"), 0, null);
		// Counted before the first run so the last comparison shows both runs released their
		// connections.
		long connections = connections();

		run(101);

		JSONArray rows = new JSONObject(sample(1).toString()).getJSONArray("customers");
		assertEquals(25, rows.length());
		assertEquals("name1", rows.getJSONObject(0).getString("name"));
		assertFalse(rows.getJSONObject(0).has("ssn"));
		assertTrue(rows.getJSONObject(2).isNull("note"));
		// bdi_attrib_1113 holds the full count of 30 rows while the sample keeps 25.
		assertEquals(30, value("select bdi_attrib_1113 from bdi_tbl_1161 where bdi_attrib_1100 = 1"));
		assertEquals(110, status(101));
		// Name and description come from bdi_tbl_30 and start and owner from bdi_tbl_34, as task()
		// stores them.
		assertEquals("Sales QC|Checks the sales outputs|start|owner", value(
				"select concat_ws('|',bdi_attrib_2007,bdi_attrib_2008,bdi_attrib_2009,bdi_attrib_2010) from bdi_tbl_142 where bdi_attrib_2003 = 101"));
		Path log = Path.of(new CommonFunction().getLogFile(9150, 101, 1, 0));
		assertTrue(Files.readString(log).contains("Everything executed successfully"));

		// A second run in the same process samples again, and neither leaves a connection open.
		run(101);
		assertEquals(110, status(101));
		assertEquals(connections, connections());
	}

	/** The server's connections of user qc, once those just closed have gone. */
	static long connections() throws Exception {
		// Waits so that connections just closed by the task have left PROCESSLIST before counting.
		Thread.sleep(300);
		return (Long) value("select count(*) from information_schema.PROCESSLIST where USER = 'qc'");
	}

	@Test
	void refusedDestinationLoginRecordsFailure() throws Exception {
		customers();
		task(102, 502);
		output(1, 502, null, "customers", 11, null, null);
		destinationRow(11, mysqlDetails("wrong"), 0, null);

		run(102);

		// The same message is expected on the task row and on its activity row.
		String message = "Could not populate the json values for all the output table";
		assertEquals(25, status(102));
		assertEquals(message, value("select bdi_attrib_572 from bdi_tbl_34 where bdi_attrib_560 = 102"));
		assertEquals(message, value("select bdi_attrib_2013 from bdi_tbl_142 where bdi_attrib_2003 = 102"));
	}

	@Test
	void twoArgumentsAreRefused() {
		// run() passes three arguments; two are refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> QCVerification.main(new String[] { "1", "1" }));
	}
}
