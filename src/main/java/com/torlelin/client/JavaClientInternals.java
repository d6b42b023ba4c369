/*
 * Sends "agent."-prefixed XML-RPC calls to one host and port, optionally putting a per-client
 * session id in front of the arguments. executeInternally is the shared, synchronized path: it
 * sends the call, turns a returned Exception into a thrown one, runs a registered listener's
 * recovery when the result names an xpath event, logs result text, throws on a false status when
 * configured, and keeps the last result in map. A Monitor daemon thread, started only when a
 * session id is used, pings the server every second. waitForDevice polls lockDevice and then
 * re-points the client at the port the server returns.
 */
package com.torlelin.client;

import com.torlelin.client.log.ILogger;
import com.torlelin.client.log.Level;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

final class JavaClientInternals {
	private ILogger logger;
	/**
	 * When true, a result whose status is false throws; when false, the caller gets the map back
	 * unless the result itself sets throwException to true.
	 */
	boolean throwExceptionOnFailed = true;
	/**
	 * Last result kept by keepLastResult, or the wrapper map built for a plain String result.
	 */
	Map<String, Object> map = null;
	private String host;
	/**
	 * Keyed by "type:xpath", which is the same string the server sends back in xpathFound.
	 */
	private HashMap<String, MobileListener> listeners = new HashMap<>();
	private XmlRpcClient client;
	private String clientID = null;
	private WeakReference<JavaClientBase> master;
	private Monitor monitorThread = null;
	private Level loggerLevel = Level.INFO;

	/**
	 * With useSessionID false, clientID stays null, so calls go out without a session id and the
	 * monitor is never started.
	 */
	JavaClientInternals(String host, int port, boolean useSessionID, JavaClientBase master) {
		initDefaultLogger();
		this.master = new WeakReference<JavaClientBase>(master);
		init(host, port);
		clientID = null;

		// Created even when it is not started, because executeInternally calls isRunning on it; an
		// unstarted monitor reports running because stop starts false.
		this.monitorThread = new Monitor(master);
		if (useSessionID) {
			clientID = getUniqueClientID();
			monitorThread.start();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				logger.log(Level.DEBUG, "Interrupted waiting for first ping", e);
			}
		}
	}

	private void initDefaultLogger() {
		logger = new ILogger() {

			@Override
			public void log(Level level, Object msg, Throwable trw) {
				if (level == null) {
					System.err.println("Message logged with null Level: " + msg);
					return;
				}
				Date date = new Date();
				PrintStream out = System.out, err = System.err;

				// Level is an enum, so compareTo follows declaration order: only messages at or
				// above loggerLevel are printed.
				if (level.compareTo(loggerLevel) >= 0) {
					switch (level) {
					case ALL:
					case DEBUG:
					case INFO:
						out.println(date + " [" + Thread.currentThread().getName() + "] " + msg);
						if (trw != null) {
							trw.printStackTrace(out);
						}
						break;

					case ERROR:
					case FATAL:
					case WARN:
						err.println(date + " [" + Thread.currentThread().getName() + "] " + msg);
						if (trw != null) {
							trw.printStackTrace(err);
						}
						break;
					}
				}

			}

		};
	}

	/**
	 * A failing custom logger is reported on stderr instead of breaking the call; a null logger
	 * drops the message.
	 */
	void log(Level level, String message, Throwable t) {
		if (logger != null) {
			try {
				logger.log(level, message, t);
			} catch (Throwable trw) {
				System.err.println("Failed to log message: " + message);
				trw.printStackTrace(System.err);
			}
		}
	}

	/**
	 * Builds "clientID:<type>:version=<version>:<uuid>" from the owning client.
	 */
	private String getUniqueClientID() {
		return "clientID:" + master.get().getClientType() + ":version=" + master.get().getVersion() + ":"
				+ UUID.randomUUID().toString();
	}

	private void init(String host, int port) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		this.host = host;
		try {
			config.setServerURL(new URL("http://" + host + ":" + port + "/xmlrpc"));
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}

		client = new XmlRpcClient();
		client.setConfig(config);
	}

	// Prepends the session id to the call parameters when one is set.
	private Object[] addSessionID(Object[] params, Object sessionID) {
		if (sessionID == null)
			return params;
		// Params [a, b] with session id s become [s, a, b].
		Object[] newparams = new Object[params.length + 1];
		newparams[0] = sessionID;
		for (int i = 0; i < params.length;i++) {
			newparams[i + 1] = params[i];
		}

		return newparams;
	}

	/**
	 * Returns the server's map, a new {"text": value} map for a String result, or null for any
	 * other type.
	 */
	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> executeInternally(String methodName, Object... args) {
		Object o = null;
		// This only warns; the call is still sent.
		if (!monitorThread.isRunning() && clientID != null && !"pingServer".equalsIgnoreCase(methodName)) {
			log(Level.WARN, "The client has already been released. Please create a new client", null);
		}
		try {
			o = executeXmlRpcCommand(methodName, args);
		} catch (XmlRpcException e) {
			log(Level.ERROR, "Connectivity Exception, verify studio is open and the right port is been used", e);
			throw new InternalException(e,
					"Connectivity Exception, verify studio is open and the right port is been used", "INTERNAL_ERROR");
		}

		// The server can return an Exception object instead of raising a fault.
		if (o instanceof Exception) {
			log(Level.ERROR, "XML-RPC execution caused an Exception", (Exception) o);
			throw new RuntimeException(methodName, (Exception) o);
		}
		if (o instanceof Map<?, ?>) {

			Map<String, Object> resultMap = (Map<String, Object>) o;
			Object typeXpathObj = resultMap.get("xpathFound");
			if (typeXpathObj != null) {
				String typeXpath = typeXpathObj.toString();
				MobileListener listener = listeners.get(typeXpath);
				if (listener == null) {
					log(Level.ERROR, "XPath event was triggered: " + typeXpath + ", listener wasn't found", null);
				} else {
					// Splits at the first colon, so "native:a:b" becomes type "native" and xpath
					// "a:b". A key with no colon skips recovery.
					int delimiterIndex = typeXpath.indexOf(':');
					if (delimiterIndex >= 0) {
						try {
							log(Level.ERROR, "Start recovery process for: " + typeXpath, null);

							// A false return stops with STOP_BY_USER; true resends the same call
							// once.
							boolean continueExe = listener.recover(typeXpath.substring(0, delimiterIndex),
									typeXpath.substring(delimiterIndex + 1));
							if (!continueExe) {
								throw new InternalException(null, "Recovery " + typeXpath + " stop by user",
										"STOP_BY_USER");
							}
							try {
								o = executeXmlRpcCommand(methodName, args);
							} catch (XmlRpcException e) {
								log(Level.ERROR, "", e);
								throw new InternalException(e,
										"Connectivity Exception, verify studio is open and the right port is been used",
										"INTERNAL_ERROR");
							}
							if (o instanceof Exception) {
								throw new RuntimeException(methodName, (Exception) o);
							}
							// If the retry returns something other than a map, the first resultMap
							// is kept.
							if (o instanceof Map<?, ?>) {
								resultMap = (Map<String, Object>) o;
							}
						} catch (Exception ee) {
							// Any failure during recovery stores the current resultMap, then is
							// wrapped as ELEMENT_IDENTIFICATION.
							keepLastResult(resultMap, methodName);
							// A stop asked for by the listener keeps its own cause code.
							if (ee instanceof InternalException
									&& InternalException.STOP_BY_USER.equals(((InternalException) ee).getCauseCode()))
								throw (InternalException) ee;
							throw new InternalException(ee, "Recovery " + typeXpath + " failied",
									"ELEMENT_IDENTIFICATION");
						}
					}
				}
				// Sent after every triggered xpath event, found listener or not; the returned
				// resultMap is unaffected.
				try {
					o = client.execute("agent.disableRecovery", addSessionID(new Object[] {}, clientID));
				} catch (XmlRpcException e) {
					log(Level.ERROR, "", e);
				}
			}

			Object logLine = resultMap.get("logLine");
			if (logLine instanceof String && !((String) logLine).isEmpty()) {
				log(Level.INFO, (String) logLine, null);
			}

			// A missing status is not treated as false.
			if (Boolean.FALSE.equals(resultMap.get("status"))) {
				if (throwExceptionOnFailed || Boolean.TRUE.equals(resultMap.get("throwException"))) {
					log(Level.WARN, "Status: false", null);
					keepLastResult(resultMap, methodName);
					throw new InternalException(null,
							"Exception caught while executing " + methodName + ": " + (String) resultMap.get("errorMessage"),
							(String) resultMap.get("cause"));
				}
			} else if (resultMap.containsKey("clientReleased")) {
				// clientReleased is only checked when status is not false; a true value stops the
				// monitor.
				if (Boolean.TRUE.equals(resultMap.get("clientReleased"))) {
					monitorThread.release();
				}
			}

			Object text = resultMap.get("text");
			// Text returned by getRemoteFile is never logged.
			if (text instanceof String && !((String) text).isEmpty() && !"getRemoteFile".equals(methodName)) {
				log(Level.INFO, (String) text, null);
			}
			keepLastResult(resultMap, methodName);
			return resultMap;
		}
		// Stored straight into map whatever the method, including pingServer.
		if (o instanceof String) {
			map = new HashMap<String, Object>();
			map.put("text", o);
			return map;
		}
		return null;
	}

	/**
	 * A null args is allowed here for the debug line, which lists each argument followed by ", ".
	 */
	private Object executeXmlRpcCommand(String methodName, Object... args) throws XmlRpcException {
		StringBuffer buf = new StringBuffer();
		if (args != null) {
			for (Object obj : args)
				buf.append(obj).append(", ");
		}

		Object o;

		log(Level.DEBUG, getCurrentTime() + ":" + clientID + " Method: " + methodName + " args: " + buf.toString(),
				null);
		o = client.execute("agent." + methodName, addSessionID(args, clientID));
		log(Level.DEBUG, getCurrentTime() + ":" + clientID + " Method: " + methodName + " Result: " + o, null);
		return o;
	}

	private String getCurrentTime() {
		// Minutes, seconds and milliseconds of the current time, used only to stamp debug lines.
		DateFormat df = new SimpleDateFormat("mm:ss:SS");
		Calendar calobj = Calendar.getInstance();
		return df.format(calobj.getTime());
	}

	private void keepLastResult(Map<String, Object> resultMap, String methodName) {
		// Case-insensitive substring match, so the monitor's pings never overwrite the stored
		// result.
		if (!methodName.toLowerCase().contains("pingserver"))
			map = resultMap;
	}

	/**
	 * Any failure, including a false status, becomes INTERNAL_ERROR; the Monitor stops when it
	 * catches this.
	 */
	void pingServer() throws InternalException {
		try {
			executeInternally("pingServer");
		} catch (Exception e) {
			log(Level.ERROR, "", e);
			throw new InternalException(e,
					"Connectivity Exception, verify studio is open and the right port is been used", "INTERNAL_ERROR");
		}
	}

	/**
	 * A null listener unregisters the pair. The server call comes first, so if it throws, the
	 * local map is left unchanged.
	 */
	void addMobileListener(String type, String xpath, MobileListener listener) {
		if (listener != null) {
			executeInternally("addXPathListener", type, xpath);
			listeners.put(type + ":" + xpath, listener);
		} else {
			executeInternally("removeXPathListener", type, xpath);
			listeners.remove(type + ":" + xpath);
		}

	}


	/**
	 * Turns off throwing on false status while it polls lockDevice. On success it re-inits to the
	 * returned port and returns the device name. An invalid xpath, a false license, or a timeout
	 * (in milliseconds) throws InternalException. The outer catch rethrows that only when the
	 * caller's flag was true; otherwise it returns null. The local map shadows the field.
	 */
	protected String waitForDevice(String query, int timeout) {
		long startTime = System.currentTimeMillis();
		boolean oldThrowExceptionOnFailed = throwExceptionOnFailed;
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			throwExceptionOnFailed = false;
			// Poll until a device matching the query is locked or the timeout elapses
			while (System.currentTimeMillis() - startTime < timeout) {
				try {
					// A failed call leaves map at its previous value, so the checks below reuse
					// the last response.
					map = executeInternally("lockDevice", query);
				} catch (Exception e) {
					log(Level.WARN, "Could not lock the device", e);
					if (oldThrowExceptionOnFailed) {
						if (e instanceof InternalException) {
							throw e;
						}
					}
				}
				if (map.containsKey("status") && (boolean) map.get("status")) {
					int port = (int) map.get("port");
					init(host, port);
					report("wait For " + query, true);
					return (String) map.get("name");
				} else {
					if (map.containsKey("validXPath") && !(boolean) map.get("validXPath")) {
						log(Level.ERROR, "XPath is Invalid: " + query, null);
						report("waitForDevice - XPath is invalid", false);
						throw new InternalException(null, "XPath is invalid", InternalException.USER_INPUT_ERROR);
					} else if (map.containsKey("license")) {
						if (!(boolean) map.get("license")) {
							log(Level.ERROR, "License is not supported on this agent", null);
							report("waitForDevice - License is not supported on this agent", false);
							throw new InternalException(null, "License is not supported on this agent",
									InternalException.OPERATION_FAILURE);
						}
					}
				}

				try {
					// With a 10000 ms timeout this allows about four attempts, at 0, 2.5, 5 and
					// 7.5 seconds.
					Thread.sleep(2500);
				} catch (InterruptedException e) {
					// Restores the interrupt flag before stopping.
					Thread.currentThread().interrupt();
					throw new InternalException(e, e.getMessage(), InternalException.STOP_BY_USER);
				}
			}
			report("waitForDevice - Timeout", false);
			throw new InternalException(null, "Timeout wait for device", InternalException.OPERATION_FAILURE);
		} catch (Exception e) {
			// Also catches the timeout, invalid-xpath and license exceptions thrown above.
			if (e instanceof InternalException && oldThrowExceptionOnFailed) {
				throw e;
			} else {
				return null;
			}
		} finally {
			if (map != null && !map.isEmpty()) {
				keepLastResult(map, "waitForDevice");
			}
			// Runs on every exit, so the caller's setting comes back even after a return or throw.
			throwExceptionOnFailed = oldThrowExceptionOnFailed;
		}
	}

	/**
	 * Goes through executeInternally, so a false status throws here if the flag is true at that
	 * moment.
	 */
	private void report(String message, boolean status) {
		executeInternally("report", message, status);
	}

	private class Monitor extends Thread {
		WeakReference<JavaClientBase> ref;
		private AtomicBoolean stop = new AtomicBoolean(false);

		Monitor(JavaClientBase master) {
			super("Client monitor");
			setDaemon(true);
			stop.set(false);
			ref = new WeakReference<JavaClientBase>(master);
		}

		public void run() {
			JavaClientBase client = null;
			// The loop ends when the owning client has been collected, a ping fails, or release is
			// called.
			while ((client = ref.get()) != null && !stop.get()) {
				try {
					pingServer();
				} catch (InternalException e1) {
					stop.set(true);
				}
				// Drops the strong reference before sleeping and collecting, so the weak reference
				// can clear.
				client = null;
				try {
					TimeUnit.SECONDS.sleep(1);
				} catch (InterruptedException e) {
				}
				Runtime.getRuntime().gc();
			}
			stop.set(true);
		}

		/**
		 * The loop sees this at its next check, within about a second.
		 */
		public void release() {
			stop.set(true);
		}

		public boolean isRunning() {
			return !stop.get();
		}

	}

	/**
	 * Replaces the default console logger; null turns logging off through log.
	 */
	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	/**
	 * Only the default logger reads loggerLevel.
	 */
	@Deprecated
	public void setLevel(Level level) {
		this.loggerLevel = level;
	}
}
