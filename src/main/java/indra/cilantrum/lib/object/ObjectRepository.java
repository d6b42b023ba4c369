/*
 * Holds a map from object name to XPath, filled from a properties reader; lookups return null for
 * a name that was never loaded.
 */
package indra.cilantrum.lib.object;

import indra.cilantrum.exception.DataException;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.PropertiesReader;

import java.util.HashMap;
import java.util.Map;

public class ObjectRepository {
	private Logger logger = new Logger(this.getClass().getSimpleName());

	private Map<String, String> repository = new HashMap<String, String>();


	public void setUp(PropertiesReader prop) {
		logger.info(1, "Loading objects repository...");

		String[] keys = prop.getArrayKeys();
		String[] values = prop.getArrayValues();
		// Keys and values are paired by index, so the reader's two arrays must line up.
		for (int i = 0; i < keys.length; i++) {
			try {
				this.insertObject(keys[i], values[i]);
			} catch (DataException e) {
				// A bad row only prints its stack trace, and loading goes on with the next row.
				e.printStackTrace();
			}
		}

		logger.info(1, "Repository successfully loaded.");
	}


	public void teardown() {
		repository.clear();
	}


	public void insertObject(String objName, String xpath) throws DataException {
		logger.info(2, "Loading \"" + objName + "\" in object repository...");

		// Every occurrence of "xpath" is removed and the rest is stored, so "xpath//div" gives
		// "//div". A repeated name replaces the earlier value.
		if (xpath.contains("xpath")) {
			xpath = xpath.replace("xpath", "");
			repository.put(objName, xpath);
		} else {
			//TODO - CONSIDER EXCEPTION LOGIC
			throw new DataException("The repository object with key '" + objName + "' is not an xpath expression.");
		}
	}


	public String getObjectXPath(String key) {
		return repository.get(key);
	}


	public void debugPrint() {
		for (String key : repository.keySet()) {
			logger.debug("Key=" + key + ", Value=" + repository.get(key));
		}
	}
}
