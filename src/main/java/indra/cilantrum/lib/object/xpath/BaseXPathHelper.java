/*
 * Shared base for the platform XPath helpers: on construction it reads an alias properties file
 * into a map, which subclasses search in reverse to turn an alias value back into its key name.
 */
package indra.cilantrum.lib.object.xpath;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.util.io.PropertiesReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseXPathHelper implements IXPathHelper {
	protected Map<String, String> aliases = new HashMap<String, String>();
	
	protected int keyCounter = 1;
	protected static String separator = "_";
	
	public BaseXPathHelper(){
		PropertiesReader propReader = new PropertiesReader();
		// A read failure is only printed, and the aliases are then loaded from whatever the reader
		// holds.
		try{ propReader.load(Cilantrum.Global.getGlobalsDevice().ALIASES_PATH); }
		catch(IOException ioEx){ ioEx.printStackTrace(); }
		
		this.loadAliases(propReader);
		propReader.clear();
	}

	protected void loadAliases(PropertiesReader props){
		String keys[] = props.getArrayKeys();
		String values[] = props.getArrayValues();
		
		String aliasKey;
		for(int i = 0; i< keys.length; i++){
			// keys[i] is paired with values[i]; the counter runs across the whole instance, so a
			// key "login" read first is stored as "login_1".
			aliasKey = keys[i] + separator + keyCounter++;
			this.aliases.put(aliasKey, values[i]);
		}
	}
	
	/**
	 * Reverse lookup that returns the key text before the counter's separator, or null. If several
	 * keys share a value, HashMap order decides which wins.
	 */
	protected String getOriginal(String value){
		String original = null;
		for(String key: this.aliases.keySet()){
			if (this.aliases.get(key).equals(value)){
				original = key.substring(0, key.lastIndexOf(separator));
				break;
			}
		}
		
		return original;
	}
}
