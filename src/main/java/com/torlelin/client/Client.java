/*
 * Maps the agent's commands onto typed Java methods. Each method forwards its command name and
 * arguments to JavaClientInternals.executeInternally and ignores the answer, or casts one key out
 * of the returned map. The internals get this object as their base, so this client's version and
 * type are part of every call it makes.
 */
package com.torlelin.client;

/**
 * The device agent's client. Each method is one "agent.<method>" call through JavaClientInternals,
 * with this client's session id put first; a false status throws InternalException.
 */
public class Client extends JavaClientBase {

	/**
	 * Built once in the constructor; it is the only channel every method uses.
	 */
	private JavaClientInternals internals;

	public Client(String host, int port) {
		internals = new JavaClientInternals(host, port, true, this);
	}

	@Override
	protected String getVersion() {
		// ClientTest shows this value inside the id sent first on each call, as in
		// clientID:java:version=8.4:<uuid>.
		return "8.4";
	}

	public void setDevice(String device) {
		internals.executeInternally("setDevice", device);
	}

	public void setDefaultTimeout(int timeout) {
		internals.executeInternally("setDefaultTimeout", timeout);
	}

	public void sendText(String text) {
		internals.executeInternally("sendText", text);
	}

	public void launch(String activityURL, boolean instrument, boolean stopIfRunning) {
		internals.executeInternally("launch", activityURL, instrument, stopIfRunning);
	}

	public void applicationClose(String packageName) {
		internals.executeInternally("applicationClose", packageName);
	}

	public void install(String path, boolean instrument, boolean keepData) {
		internals.executeInternally("install", path, instrument, keepData);
	}

	public void uninstall(String application) {
		internals.executeInternally("uninstall", application);
	}

	public void closeKeyboard() {
		internals.executeInternally("closeKeyboard");
	}

	public void applicationClearData(String packageName) {
		internals.executeInternally("applicationClearData", packageName);
	}

	/**
	 * The screen's y coordinate at the given percentage of its height.
	 */
	public int p2cy(int percentage) {
		// The agent answers with a map holding the coordinate under "y". If that key is missing,
		// the cast gives null and unboxing it to int throws NullPointerException.
		return (Integer) internals.executeInternally("p2cy", percentage).get("y");
	}

	public void swipe(String direction, int offset, int time) {
		internals.executeInternally("swipe", direction, offset, time);
	}

	public void releaseDevice(String device, boolean releaseAgent, boolean removeFromDeviceList, boolean releaseCloudDevice) {
		internals.executeInternally("releaseDevice", device, releaseAgent, removeFromDeviceList, releaseCloudDevice);
	}

	public void generateReport(boolean releaseClient) {
		internals.executeInternally("generateReport", releaseClient);
	}

	public void releaseClient() {
		// ClientTest shows that after this call the client's pings to the agent stop.
		internals.executeInternally("releaseClient");
	}

	/////////////////////////
	// Element calls, by XPath and index among its matches
	/////////////////////////

	public int elementCount(String xpath) {
		// The count comes from the "count" key and unboxes the same way as p2cy, so a missing key
		// throws NullPointerException.
		return (Integer) internals.executeInternally("elementCount", xpath).get("count");
	}

	public void elementClick(String xpath, int index) {
		internals.executeInternally("elementClick", xpath, index);
	}

	public void elementSendText(String xpath, int index, String text) {
		internals.executeInternally("elementSendText", xpath, index, text);
	}

	public void elementClear(String xpath, int index) {
		internals.executeInternally("elementClear", xpath, index);
	}

	public String elementGetText(String xpath, int index) {
		// Both getters read the answer's "text" key, so a property value also comes back under
		// "text".
		return (String) internals.executeInternally("elementGetText", xpath, index).get("text");
	}

	public String elementGetProperty(String xpath, int index, String property) {
		return (String) internals.executeInternally("elementGetProperty", xpath, index, property).get("text");
	}

	/**
	 * The device screen as PNG bytes.
	 */
	public byte[] capture() {
		// The image comes from the "image" key as raw bytes; MobileWebDriver hands them on as PNG.
		return (byte[]) internals.executeInternally("capture").get("image");
	}
}
