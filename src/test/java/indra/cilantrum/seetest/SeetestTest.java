/*
 * Runs on each device at the same time, looks up that device's agent by DEVICE_NAME, and checks
 * each operation either by asking the agent about focus, keyboard, running and installed apps or
 * by reading object properties. After dragToFind it resets the driver twice, checks that the agent
 * saw the device, report and client released, and verifies an object through the new driver. It
 * ends by launching an app that is not installed.
 */
package indra.cilantrum.seetest;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.cilantrum.CilantrumTest;
import indra.cilantrum.exception.ExecutionException;

import agent.DeviceAgent;

/**
 * Objects, every device operation, dragToFind and resetDriver through the device agent, each
 * checked on the device. Both devices run it at the same time, so it keeps no state of its own.
 */
public class SeetestTest extends CilantrumTest {

	@Override
	public void preExecute() {
	}

	@Override
	public void execute() throws ExecutionException {
		// The agent is looked up per call, not kept in a field, because both devices share this
		// class.
		DeviceAgent agent = SeetestRunTest.agents.get(Cilantrum.Global.getGlobalsDevice().DEVICE_NAME);

		verify("Title");
		writeInto("user edit", "ana");
		check("the text was typed", getProperty("user edit", "text").equals("ana"));
		check("a property is read", getProperty("login button", "resource-id").equals("com.example.demo:id/login"));
		pushOn("login button");
		check("pushOn focused the button", agent.focusedText().equals("Login"));

		pushOn("user edit");
		// Pushing on the edit field first raises the keyboard, so closekeyboard has something to
		// close.
		deviceOperation("closekeyboard", null);
		check("closekeyboard", !agent.keyboardUp());
		pushOn("user edit");
		deviceOperation("back", null);
		check("back", !agent.keyboardUp());
		deviceOperation("home", null);
		check("home", agent.running() == null);
		// Here launch takes the package name, where the Android phone took null.
		deviceOperation("launch", "com.example.demo");
		check("launch", "com.example.demo".equals(agent.running()));
		deviceOperation("close", "com.example.demo");
		check("close", agent.running() == null);
		// Relaunched so the app is running for the install, uninstall and cleardata steps that
		// follow.
		deviceOperation("launch", "com.example.demo");
		deviceOperation("install", "src/test/resources/mobile/other.xml");
		check("install", agent.installed().contains("com.example.other"));
		deviceOperation("uninstall", "com.example.other");
		check("uninstall", !agent.installed().contains("com.example.other"));
		deviceOperation("cleardata", "com.example.demo");
		check("cleardata", getProperty("user edit", "text").isEmpty());

		// The footer shows after the second swipe, the last one.
		dragToFind("footer text", 50, true, 2, true);

		// Any failure while resetting is rethrown as ExecutionException, its toString keeping the
		// cause's class in the message.
		try {
			Cilantrum.Global.getDriverManager().resetDriver();
			Cilantrum.Global.getDriverManager().resetDriver();
		} catch (Exception e) {
			throw new ExecutionException(e.toString());
		}
		// All three releases must be seen for the check to pass.
		check("resetDriver released the device and the client", agent.deviceReleased() && agent.reportGenerated() && agent.clientReleased());
		verify("footer text");

		// The run test expects this to log an unexpected error while the reported steps stay
		// passed.
		deviceOperation("launch", "com.example.missing");
	}

	/**
	 * Reports the condition as a step without a screenshot.
	 */
	private void check(String description, boolean condition) throws ExecutionException {
		reportValidation(description, condition, false);
	}

	@Override
	public void postExecute() {
	}
}
