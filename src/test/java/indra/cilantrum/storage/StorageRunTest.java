package indra.cilantrum.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import indra.cilantrum.Runs;
import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.util.reportapp.SVNReport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import agent.DeviceAgent;

/**
 * A run whose report lives in a subversion repository and whose summary is mailed, through a real
 * repository and a real SMTP server on this machine.
 */
public class StorageRunTest {

	private static final String REPOSITORY = "/tmp/cilantrum-svn";
	private static DeviceAgent agent = new DeviceAgent(4801, "src/test/resources/seetest/device.xml");
	private static GreenMail mail = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@BeforeClass
	public static void run() throws Exception {
		FileUtils.deleteDirectory(new File(REPOSITORY));
		FileUtils.deleteDirectory(new File("tempReport"));
		assertEquals(0, new ProcessBuilder("svnadmin", "create", REPOSITORY).start().waitFor());
		// An earlier build's report, large enough that its checkout prints more than a pipe holds.
		File earlier = new File("target/storage/earlier");
		FileUtils.deleteDirectory(earlier);
		for (int i = 0; i < 3000; i++)
			FileUtils.touch(new File(earlier, "img/1/EarlierTest_EarlierSuite/step" + i + ".jpg"));
		FileUtils.write(new File(earlier, "tests/builds.json"), "[{\"build\":1,\"date\":\"2026/12/01 10:00:00\","
				+ "\"dateFin\":\"2026/12/01 10:01:00\",\"passed\":1,\"failed\":0,\"blocked\":0,\"suite\":\"EarlierSuite\"}]",
				StandardCharsets.UTF_8);
		assertEquals(0, new ProcessBuilder("svn", "import", "-q", "-m", "build 1", earlier.getPath(), "file://" + REPOSITORY)
				.start().waitFor());
		mail.setUser("cilantrum@example.com", "cilantrum@example.com", "secret");
		mail.start();
		agent.start();
		// In a JVM of its own: the mail server here takes the JVM's default mail session.
		assertEquals(0, Runs.inOwnJvm(Runs.class, "src/test/resources/storage/general.properties", StorageSuite.class.getName()));
	}

	@AfterClass
	public static void stop() {
		agent.stop();
		mail.stop();
	}

	@Test
	public void theLockAndTheReportReachTheRepository() throws Exception {
		Process log = new ProcessBuilder("svn", "log", "-v", "file://" + REPOSITORY).start();
		String history = IOUtils.toString(log.getInputStream(), StandardCharsets.UTF_8);
		// The lock's commits hold the lock alone, and the lock is released after the upload.
		assertTrue(history, history.matches("(?s).*r4 [^\\n]*\\nChanged paths:\\n   D /lock\\n\\nrelease test report lock"
				+ ".*r3 .*A /tests/2/2.json.*test report upload.*r2 [^\\n]*\\n"
				+ "Changed paths:\\n   A /lock\\n\\nacquire test report lock.*"));
	}

	@Test
	public void aCheckoutThatFailsIsNoDownload() {
		Cilantrum.GlobalsReport.URL = "file://" + REPOSITORY + "-missing";
		assertFalse(new SVNReport().download());
	}

	@Test
	public void aTestWhoseRowCantBeReadIsSkippedAndTheNextRuns() throws IOException {
		assertTrue(Runs.log("target/storage/logs", "phone1").contains("Test SubpackageTest was not found in excel data sheet."));
		assertTrue(Runs.read("tempReport/tests/2/2.json").contains("StorageTest_phone1"));
	}

	@Test
	public void theSummaryIsMailedToEveryRecipient() throws Exception {
		// One copy for each of to, cc and cco.
		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(3, received.length);
		MimeMessage message = received[0];
		assertEquals("Resultados ejecución", message.getSubject());
		assertEquals("to@to.example", message.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("cc@cc.example", message.getRecipients(Message.RecipientType.CC)[0].toString());

		String body = (String) message.getContent();
		assertTrue(body.contains("RESULTADOS EJECUCION SUITE: StorageSuite"));
		assertTrue(body.replaceAll("\\s", "").contains("1</td><tdclass='a2'>0</td><tdclass='a2'>0</td>"));
	}
}
