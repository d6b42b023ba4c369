/*
 * Tests the agent clients against a DeviceAgent that starts once for the class and stops after all
 * tests. The tests cover the eridump display call, pings, failure handling in JavaClientInternals,
 * the argument order sent on the wire, and that releasing a client stops its pings.
 */
package com.torlelin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.util.Map;

import org.apache.xmlrpc.webserver.WebServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import agent.DeviceAgent;

/**
 * The agent clients and the rules of JavaClientInternals, against the device agent stand-in.
 */
public class ClientTest {

	private static DeviceAgent agent;

	@BeforeClass
	public static void start() {
		// Port 0 lets the agent take a free port, which the tests read back through getPort.
		agent = new DeviceAgent(0, "src/test/resources/seetest/device.xml");
		agent.start();
	}

	@AfterClass
	public static void stop() {
		agent.stop();
	}

	@Test
	public void eridumpDisplaysADumpOrAnswersFalseAndReleasesTheClient() {
		assertTrue(new EridumpClient("127.0.0.1", agent.getPort()).display("http://localhost/main", "example/page/login.html"));
		assertTrue(agent.dumps().contains("http://localhost/main example/page/login.html"));

		// Uses a fresh agent, so clientReleased reflects only this client; finally stops it even
		// when an assertion fails.
		DeviceAgent other = new DeviceAgent(0, "src/test/resources/seetest/device.xml");
		other.start();
		try {
			assertFalse(new EridumpClient("127.0.0.1", other.getPort()).display("http://localhost/main", "missing.png"));
			assertTrue(other.clientReleased());
		} finally {
			other.stop();
		}
	}

	@Test
	public void pingReachesTheAgentOrFails() {
		int pings = agent.pings();
		new Pinger(agent.getPort()).pingServer();
		assertEquals(pings + 1, agent.pings());
		try {
			// Nothing listens on port 1, so the ping must fail with an InternalException whose
			// cause code is INTERNAL_ERROR.
			new Pinger(1).pingServer();
			fail();
		} catch (InternalException e) {
			assertEquals("INTERNAL_ERROR", e.getCauseCode());
		}
	}

	@Test
	public void aFailedStatusThrowsUnlessTurnedOff() {
		Client client = new Client("127.0.0.1", agent.getPort());
		client.setDevice("phone-1");
		try {
			// With default internals a false status throws. The message is "Exception caught while
			// executing <method>: " followed by the agent's reason.
			client.launch("com.example.missing", true, true);
			fail();
		} catch (InternalException e) {
			assertEquals("Exception caught while executing launch: Application is not installed: com.example.missing", e.getMessage());
			assertEquals("OPERATION_FAILURE", e.getCauseCode());
		}

		JavaClientInternals internals = new JavaClientInternals("127.0.0.1", agent.getPort(), false, client);
		// With throwing turned off, the failed call returns its map with status false and the
		// cause code instead of throwing.
		internals.throwExceptionOnFailed = false;
		Map<String, Object> result = internals.executeInternally("uninstall", "com.example.missing");
		assertEquals(Boolean.FALSE, result.get("status"));
		assertEquals("OPERATION_FAILURE", result.get("cause"));
		client.releaseClient();
	}

	@Test
	public void theSessionIdGoesFirstAndAStringResultBecomesText() throws Exception {
		WebServer echo = new WebServer(4811, InetAddress.getByName("127.0.0.1"));
		// The handler returns the method name and every parameter joined by spaces, so the echoed
		// string shows exactly what was sent, in order.
		echo.getXmlRpcServer().setHandlerMapping(name -> request -> {
			StringBuilder params = new StringBuilder(request.getMethodName());
			for (int i = 0; i < request.getParameterCount(); i++)
				params.append(" ").append(request.getParameter(i));
			return params.toString();
		});
		echo.start();
		try {
			Client client = new Client("127.0.0.1", 4811);
			String text = (String) new JavaClientInternals("127.0.0.1", 4811, true, client).executeInternally("echo", "a", 1).get("text");
			// Expects "agent." before the method, then the client id made of type java, version
			// 8.4 and a 36-character id, then "a" and 1 in call order.
			assertTrue(text, text.matches("agent\\.echo clientID:java:version=8\\.4:[-0-9a-f]{36} a 1"));
		} finally {
			echo.shutdown();
		}
	}

	@Test
	public void releasingTheClientEndsItsPings() throws InterruptedException {
		int before = agent.pings();
		Client client = new Client("127.0.0.1", agent.getPort());
		// The 1.5 s wait gives the new client time to ping at least once.
		Thread.sleep(1500);
		int pings = agent.pings();
		assertTrue(pings > before);
		client.releaseClient();
		Thread.sleep(2500);
		// One ping may already be in flight at release, but no more may arrive over the next 2.5
		// s.
		assertFalse(agent.pings() > pings + 1);
	}

	/**
	 * The smallest concrete PingJavaClient, since getVersion is the only abstract method
	 * JavaClientBase declares.
	 */
	private static class Pinger extends PingJavaClient {
		Pinger(int port) {
			super("127.0.0.1", port);
		}

		@Override
		protected String getVersion() {
			return "1.0";
		}
	}
}
