package indra.cilantrum.lib.object;

import indra.cilantrum.exception.DataException;
import indra.cilantrum.lib.object.xpath.XPathHelper;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.PropertiesReader;

import java.util.HashMap;
import java.util.Map;

public class StandardObjects {

	private Logger logger = new Logger(this.getClass().getSimpleName());

	private Map<String, String> stdObjects = new HashMap<String, String>();
	private XPathHelper xpathHelper = null;


	/**
	 * Constructor, must set some xpathHelper for internal use
	 */
	public StandardObjects(XPathHelper xpathHelper) {
		this.xpathHelper = xpathHelper;
	}


	/**
	 * Loads the information set in the parameter <code>PropertiesReader</code>
	 * @param prop The properties reader.
	 */
	public void setUp(PropertiesReader prop) {
		logger.info(1, "Loading standard object library...");

		String[] keys = prop.getArrayKeys();
		String[] values = prop.getArrayValues();

		// As in ObjectRepository, a bad row only prints its stack trace, and loading continues
		// with the next row.
		for (int i = 0; i < keys.length; i++) {
			try {
				insertObject(keys[i], values[i]);
			} catch (DataException e) {
				 e.printStackTrace();
			}
		}

		logger.info(1, "Library successfully loaded.");
	}


	/**
	 * Unload all the loaded objects.
	 */
	public void teardown() {
		stdObjects.clear();
	}


	public void insertObject(String objName, String description) throws DataException {
		logger.info(2, "Loading \"" + objName + "\" in standard object library...");

		//for specific xpath for standard objects	
		if (description.toLowerCase().contains("xpath")) {
			description = description.substring(description.indexOf("/"));
			stdObjects.put(objName, description.trim());

		} else { //use the xPathHelper

			// Other values are "attr" or "attr/second", and the tag comes from the key. Because
			// split drops trailing empty strings, only a value made solely of "/" gives length 0.
			String[] attributes = description.split("/");
			if (attributes.length > 0) {
				String tagName = xpathHelper.getElementName(objName);

				if(attributes.length > 2) {
					throw new DataException("Too many '/' at standard object library syntax.");
				}

				String xpath;
				if (attributes.length == 2)
					xpath = xpathHelper.buildStandardXPath(tagName, attributes[0], attributes[1]);
				else
					xpath = xpathHelper.buildStandardXPath(tagName, attributes[0], null);

				stdObjects.put(objName, xpath);

			} else {
				logger.warning("Ignoring " + objName + " row in standard object library config file.");
			}
		}
	}


	/**
	 * Try to find an specific object on the object library but using tagName and attributeValue as the formal parameters.
	 * Only works with xpath id expression or standard objects.
	 * @param tagName name of the tag that conforms the object.
	 * @param attrValue Value of the tag attribute that conforms the object.
	 * @return An xpath id expression or the null object.
	 */
	public String getObjectXPath(String tagName, String attrValue) {
		// Looked up by tag name. Every "%%" becomes the property name as it is. A name with an
		// apostrophe gets the XPath's quotes as double quotes, so it stays one literal.
		String xpath = stdObjects.get(tagName);
		if (xpath != null && attrValue.contains("'"))
			xpath = xpath.replace('\'', '"');
		String objXPath = (xpath != null) ? xpath.replace("%%", buildAttributeValue(attrValue)) : null;

		logger.debug(objXPath);
		return objXPath;
	}



	public void debugPrint() {
		for (String key : stdObjects.keySet()) {
			logger.debug(key + ":=" + stdObjects.get(key));
		}
	}


	private String buildAttributeValue(String attrValue) {
		return attrValue;
	}


}
