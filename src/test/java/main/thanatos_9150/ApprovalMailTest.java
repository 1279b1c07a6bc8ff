/*
 * Checks the mails that run(401) sends for pending type-7 requests, reading them back through an
 * HTTP API on port 8087 that lists each address's INBOX and can purge all mail. Each test stores
 * the requests and a mail account, runs the task, then checks the inboxes, the bdi_attrib_432 sent
 * marks on bdi_tbl_28 and the task status. With an SMTP account or none the task ends at 110; with
 * a wrong password nothing is sent or marked and it ends at 25.
 */
package main.thanatos_9150;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Approval mails, read back from the GreenMail stand-in that stubs/start runs. */
class ApprovalMailTest extends QcTestSupport {

	static final String API = "http://127.0.0.1:8087/api/";
	static final HttpClient HTTP = HttpClient.newHttpClient();

	@BeforeEach
	void purgeMail() throws Exception {
		// Mail left by an earlier test would otherwise raise the counts that the inbox checks
		// assert.
		HTTP.send(HttpRequest.newBuilder(URI.create(API + "mail/purge")).POST(HttpRequest.BodyPublishers.noBody()).build(),
				HttpResponse.BodyHandlers.discarding());
	}

	static JSONArray inbox(String email) throws Exception {
		HttpResponse<String> response = HTTP.send(
				HttpRequest.newBuilder(URI.create(API + "user/" + email + "/messages/INBOX")).build(),
				HttpResponse.BodyHandlers.ofString());
		// Any status but 200 counts as an empty inbox, so an address that got no mail gives a
		// length of 0.
		return response.statusCode() == 200 ? new JSONArray(response.body()) : new JSONArray();
	}

	/**
	 * Task 401 of process 801, which has no outputs, with type-7 requests: two for Ann, one for Bob
	 * and one for an address that does not parse; the mail account of bdi_tbl_16 as given.
	 */
	static void requests(String host, String id, String password) throws Exception {
		task(401, 801);
		sql("qc_meta", "delete from bdi_tbl_45");
		// A null password is stored as null rather than enciphered, so requests(null, null, null)
		// leaves the account empty.
		sql("qc_meta", "update bdi_tbl_16 set bdi_attrib_115=?, bdi_attrib_116=?, bdi_attrib_117=?", host, id,
				password == null ? null : encipher(password));
		// Requests 1 and 2 both name Ann, so she should get one mail counting two; request 4
		// carries the malformed address eve@.
		sql("qc_meta", "insert into bdi_tbl_28(bdi_attrib_422,bdi_attrib_440,bdi_attrib_423,bdi_attrib_424,bdi_attrib_431,bdi_attrib_427,bdi_attrib_429) values "
				+ "(1,801,7,1,1,'Ann','ann@qc.local'),(2,801,7,1,1,'Ann','ann@qc.local'),(3,801,7,1,1,'Bob','bob@qc.local'),(4,801,7,1,1,'Eve','eve@')");
	}

	/** Ann's one mail, as the approval step writes it, and her requests marked as sent. */
	static void assertAnnMailed() throws Exception {
		JSONArray mails = inbox("ann@qc.local");
		assertEquals(1, mails.length());
		assertEquals("Requests Waiting for your Approval", mails.getJSONObject(0).getString("subject"));
		// The expected deadline is the sent time in bdi_attrib_432 plus seven days, formatted the
		// way the mail prints it.
		String deadline = value("select date_format(bdi_attrib_432 + interval 7 day, '%Y-%m-%d %H:%i:%s') from bdi_tbl_28 where bdi_attrib_422 = 1").toString();
		String text = mails.getJSONObject(0).getString("mimeMessage").replace("\r\n", "\n");
		assertTrue(text.contains("Dear Ann,\n\nThere is/are 2 request(s) waiting for your approval. You can view the requests by clicking on "
				+ "http://localhost:8080/edm/quality-control?email_id=ann@qc.local?process_id=801\n\nKindly provide your response by "
				+ deadline + ".\n\nThank you.\nData Quality Team\n"), text);
		// Request 2 being marked shows Ann's one mail covered both her requests.
		assertEquals(1L, value("select count(*) from bdi_tbl_28 where bdi_attrib_432 is not null and bdi_attrib_422 = 2"));
		assertEquals(1L, value("select count(*) from bdi_tbl_142 where bdi_attrib_2013 = 'Email Sent to ann@qc.local Success'"));
	}

	@Test
	void mailsFirstApproversOverSmtp() throws Exception {
		requests("localhost", "qcmail@qc.local", "qcpwd");

		run(401);

		assertAnnMailed();
		JSONArray bob = inbox("bob@qc.local");
		assertEquals(1, bob.length());
		assertTrue(bob.getJSONObject(0).getString("mimeMessage").contains("There is/are 1 request(s)"));
		// Three marks are Ann's two requests and Bob's one; request 4 stays unmarked.
		assertEquals(3L, value("select count(*) from bdi_tbl_28 where bdi_attrib_432 is not null"));
		assertEquals(1L, value("select count(*) from bdi_tbl_142 where bdi_attrib_2013 = 'Email Sent to bob@qc.local Success'"));
		assertEquals(110, status(401));
	}

	@Test
	void mailsThroughMailxWithoutHost() throws Exception {
		requests(null, null, null);

		run(401);

		assertAnnMailed();
		assertEquals(110, status(401));
	}

	@Test
	void wrongMailPasswordFailsTask() throws Exception {
		requests("localhost", "qcmail@qc.local", "wrong");

		run(401);

		assertEquals(0, inbox("ann@qc.local").length() + inbox("bob@qc.local").length());
		assertEquals(0L, value("select count(*) from bdi_tbl_28 where bdi_attrib_432 is not null"));
		assertEquals(25, status(401));
	}
}
