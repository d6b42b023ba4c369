// Stand-in for the device agent with one device: an XML-RPC server at /xmlrpc driving one phone,
// whose screen is the XML UI tree of the app in front, matched by XPath. Tests read its state.
package agent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.webserver.WebServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeviceAgent {

	private static final String INPUT = "USER_INPUT_ERROR";
	private static final String OPERATION = "OPERATION_FAILURE";

	private final WebServer server;
	private volatile ServerSocket socket;
	private final String deviceName;
	private final int width;
	private final int height;
	// Each installed app's file and live UI tree; the tree keeps typed text until cleared.
	private final Map<String, String> appFiles = new LinkedHashMap<String, String>();
	private final Map<String, Document> appTrees = new HashMap<String, Document>();
	private final List<String> dumps = new ArrayList<String>();
	private boolean deviceSet;
	private String running;
	private Element focused;
	private boolean keyboardUp;
	private int scroll;
	private int pings;
	private int commands;
	private int failures;
	private boolean deviceReleased;
	private boolean clientReleased;
	private final Set<String> releasedClients = new LinkedHashSet<String>();
	private String client;
	private boolean reportGenerated;

	/** A failed call; its message and cause go back with a false status. */
	private static class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String cause;

		Failure(String message, String cause) {
			super(message);
			this.cause = cause;
		}
	}

	public DeviceAgent(int port, String uiTreePath) {
		if (System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		Element root = load(uiTreePath).getDocumentElement();
		deviceName = root.getAttribute("name");
		width = number(root.getAttribute("width"), 1080);
		height = number(root.getAttribute("height"), 1920);
		running = root.getAttribute("package");
		appFiles.put(running, uiTreePath);
		appTrees.put(running, root.getOwnerDocument());
		try {
			server = new WebServer(port, InetAddress.getByName("127.0.0.1")) {
				// A short accept timeout lets the listener see a shutdown and close its socket soon.
				@Override
				protected ServerSocket createServerSocket(int port, int backlog, InetAddress address)
						throws IOException {
					socket = super.createServerSocket(port, backlog, address);
					socket.setSoTimeout(100);
					return socket;
				}
			};
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Every "agent.<name>" call goes to dispatch, less a leading session id.
		final XmlRpcHandler handler = request -> {
			List<Object> params = new ArrayList<Object>();
			for (int i = 0; i < request.getParameterCount(); i++)
				params.add(request.getParameter(i));
			String client = null;
			if (!params.isEmpty() && String.valueOf(params.get(0)).startsWith("clientID:"))
				client = (String) params.remove(0);
			return dispatch(request.getMethodName().substring("agent.".length()), client, params);
		};
		server.getXmlRpcServer().setHandlerMapping(name -> {
			if (!name.startsWith("agent."))
				throw new XmlRpcNoSuchHandlerException("No such handler: " + name);
			return handler;
		});
	}

	public void start() {
		try {
			server.start();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns once the port is closed, or after a second. */
	public void stop() {
		server.shutdown();
		for (int i = 0; i < 100 && socket != null && !socket.isClosed(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public int getPort() {
		return server.getPort();
	}

	public synchronized Set<String> installed() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(appFiles.keySet()));
	}

	/** The app in front, or null on the home screen. */
	public synchronized String running() {
		return running;
	}

	public synchronized boolean keyboardUp() {
		return keyboardUp;
	}

	/** The focused node's text, or null when nothing has focus. */
	public synchronized String focusedText() {
		return focused == null ? null : focused.getAttribute("text");
	}

	public synchronized int pings() {
		return pings;
	}

	public synchronized boolean deviceReleased() {
		return deviceReleased;
	}

	public synchronized boolean clientReleased() {
		return clientReleased;
	}

	public synchronized boolean reportGenerated() {
		return reportGenerated;
	}

	/** "url imagePath" of each dump displayed. */
	public synchronized List<String> dumps() {
		return new ArrayList<String>(dumps);
	}

	private synchronized Map<String, Object> dispatch(String method, String client, List<Object> p) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			// A released client's session id is refused.
			if (releasedClients.contains(client))
				throw new Failure("The client has been released", OPERATION);
			this.client = client;
			call(method, p, result);
			result.put("status", Boolean.TRUE);
		} catch (Failure | IndexOutOfBoundsException | ClassCastException e) {
			failures++;
			result.clear();
			result.put("status", Boolean.FALSE);
			result.put("errorMessage", e instanceof Failure ? e.getMessage() : "Wrong parameters for " + method);
			result.put("cause", e instanceof Failure ? ((Failure) e).cause : INPUT);
		}
		return result;
	}

	private void call(String method, List<Object> p, Map<String, Object> result) {
		if ("pingServer".equals(method))
			pings++;
		else
			commands++;
		switch (method) {
		case "setDevice":
			if (!deviceName.equals(p.get(0)))
				throw new Failure("No such device: " + p.get(0), OPERATION);
			deviceSet = true;
			break;
		case "setDefaultTimeout":
			if ((Integer) p.get(0) < 0)
				throw new Failure("Negative timeout: " + p.get(0), INPUT);
			break;
		case "elementCount":
			result.put("count", matches((String) p.get(0)).size());
			break;
		case "elementClick":
			focus(element(p));
			break;
		case "elementSendText":
			Element node = editable(element(p));
			node.setAttribute("text", node.getAttribute("text") + p.get(2));
			focus(node);
			break;
		case "elementClear":
			editable(element(p)).setAttribute("text", "");
			break;
		case "elementGetText":
			result.put("text", element(p).getAttribute("text"));
			break;
		case "elementGetProperty":
			node = element(p);
			if ("tagName".equals(p.get(2)))
				result.put("text", node.getTagName());
			else if (node.hasAttribute((String) p.get(2)))
				result.put("text", node.getAttribute((String) p.get(2)));
			break;
		case "capture":
			result.put("image", capture());
			break;
		case "sendText":
			sendText((String) p.get(0));
			break;
		case "launch":
			String app = installed((String) p.get(0));
			if (!app.equals(running) || (Boolean) p.get(2))
				home();
			running = app;
			break;
		case "applicationClose":
			device();
			if (p.get(0).equals(running))
				home();
			break;
		case "install":
			device();
			Document tree = load((String) p.get(0));
			app = tree.getDocumentElement().getAttribute("package");
			if (app.isEmpty())
				throw new Failure("No package in " + p.get(0), OPERATION);
			if (app.equals(running))
				home();
			if (!(Boolean) p.get(2) || !appTrees.containsKey(app))
				appTrees.put(app, tree);
			appFiles.put(app, (String) p.get(0));
			break;
		case "uninstall":
			app = installed((String) p.get(0));
			if (app.equals(running))
				home();
			appFiles.remove(app);
			appTrees.remove(app);
			break;
		case "applicationClearData":
			app = installed((String) p.get(0));
			if (focused != null && focused.getOwnerDocument() == appTrees.get(app))
				focused = null;
			appTrees.put(app, load(appFiles.get(app)));
			keyboardUp = false;
			break;
		case "closeKeyboard":
			device();
			keyboardUp = false;
			break;
		case "p2cy":
			device();
			result.put("y", height * (Integer) p.get(0) / 100);
			break;
		case "swipe":
			device();
			int offset = (Integer) p.get(1);
			if ("down".equals(p.get(0)))
				scroll += offset;
			else if ("up".equals(p.get(0)))
				scroll = Math.max(0, scroll - offset);
			else
				throw new Failure("Unsupported swipe direction: " + p.get(0), INPUT);
			break;
		case "releaseDevice":
			if (!deviceName.equals(p.get(0)))
				throw new Failure("No such device: " + p.get(0), OPERATION);
			deviceSet = false;
			deviceReleased = true;
			break;
		case "generateReport":
			reportGenerated = true;
			result.put("text", "Report of " + deviceName + ": " + commands + " commands, " + failures + " failed");
			if ((Boolean) p.get(0))
				release(result);
			break;
		case "releaseClient":
			release(result);
			break;
		case "displayDump":
			if (!new File((String) p.get(1)).isFile())
				throw new Failure("No image at " + p.get(1), OPERATION);
			dumps.add(p.get(0) + " " + p.get(1));
			break;
		case "pingServer":
		case "disableRecovery":
			break;
		default:
			throw new Failure("Unknown method: " + method, INPUT);
		}
	}

	private void device() {
		if (!deviceSet)
			throw new Failure("No device is set", OPERATION);
	}

	private String installed(String app) {
		device();
		if (!appFiles.containsKey(app))
			throw new Failure("Application is not installed: " + app, OPERATION);
		return app;
	}

	/** The home screen: no app in front, no focus, keyboard down, nothing scrolled. */
	private void home() {
		running = null;
		focused = null;
		keyboardUp = false;
		scroll = 0;
	}

	private void release(Map<String, Object> result) {
		clientReleased = true;
		if (client != null)
			releasedClients.add(client);
		result.put("clientReleased", Boolean.TRUE);
	}

	private void focus(Element node) {
		focused = node;
		keyboardUp = "true".equals(node.getAttribute("editable"));
	}

	private Element editable(Element node) {
		if (!"true".equals(node.getAttribute("editable")))
			throw new Failure("Element is not editable: " + node.getTagName(), OPERATION);
		return node;
	}

	private void sendText(String text) {
		device();
		if ("{Home}".equals(text) || ("{ESC}".equals(text) && !keyboardUp))
			home();
		else if ("{ESC}".equals(text))
			keyboardUp = false;
		else if (keyboardUp)
			focused.setAttribute("text", focused.getAttribute("text") + text);
		else
			throw new Failure("No keyboard to type into", OPERATION);
	}

	/** The node at the index (second param) among the on-screen matches of the XPath (first). */
	private Element element(List<Object> p) {
		List<Element> nodes = matches((String) p.get(0));
		int index = (Integer) p.get(1);
		if (index < 0 || index >= nodes.size())
			throw new Failure("No element " + p.get(0) + " at index " + index + " (" + nodes.size() + " found)",
					"ELEMENT_IDENTIFICATION");
		return nodes.get(index);
	}

	private List<Element> matches(String xpath) {
		device();
		return select(running == null ? null : appTrees.get(running), xpath);
	}

	/** The on-screen elements the XPath selects in the tree, none when there is no tree; a bad XPath fails. */
	private List<Element> select(Document tree, String xpath) {
		List<Element> nodes = new ArrayList<Element>();
		try {
			XPathExpression expression = XPathFactory.newInstance().newXPath().compile(xpath);
			NodeList found = tree == null ? null : (NodeList) expression.evaluate(tree, XPathConstants.NODESET);
			for (int i = 0; found != null && i < found.getLength(); i++) {
				if (found.item(i) instanceof Element && onScreen((Element) found.item(i)))
					nodes.add((Element) found.item(i));
			}
		} catch (XPathExpressionException e) {
			throw new Failure("Invalid XPath: " + xpath, INPUT);
		}
		return nodes;
	}

	/** Nodes without y are always on screen; the others while their y lies in the scrolled view. */
	private boolean onScreen(Element node) {
		if (!node.hasAttribute("y"))
			return true;
		int y = number(node.getAttribute("y"), 0) - scroll;
		return 0 <= y && y < height;
	}

	/** A PNG of the screen at half size: the outline of each on-screen node, and the keyboard if up. */
	private byte[] capture() {
		device();
		BufferedImage image = new BufferedImage(width / 2, height / 2, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(running == null ? Color.DARK_GRAY : Color.WHITE);
		g.fillRect(0, 0, width / 2, height / 2);
		g.setColor(Color.BLACK);
		for (Element node : matches("//*[@x and @y and @width and @height]")) {
			g.drawRect(number(node.getAttribute("x"), 0) / 2, (number(node.getAttribute("y"), 0) - scroll) / 2,
					number(node.getAttribute("width"), 0) / 2, number(node.getAttribute("height"), 0) / 2);
		}
		if (keyboardUp) {
			g.setColor(Color.GRAY);
			g.fillRect(0, height * 3 / 8, width / 2, height / 8);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new Failure("Capture failed: " + e, OPERATION);
		}
		return out.toByteArray();
	}

	private static Document load(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path));
		} catch (Exception e) {
			throw new Failure("Cannot read the UI tree " + path + ": " + e, OPERATION);
		}
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
