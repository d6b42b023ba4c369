package indra.cilantrum.lib.object;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.lib.managers.TranslationManager;
import indra.cilantrum.lib.object.xpath.XPathHelper;
import indra.cilantrum.util.Logger;
import indra.cilantrum.util.io.PropertiesReader;

import java.util.List;

import org.openqa.selenium.WebElement;

public abstract class ObjectsBase implements IObjects{

	protected Logger logger = new Logger(getClass().getSimpleName());

	private ObjectRepository repObjects = null;
	private StandardObjects stdObjects = null;
	private TranslationManager translationManager = null;



	@Override
	public void setUp() {
		logger.info(1, "Setting up object manager...");	

		try {
			XPathHelper helper = new XPathHelper();
			repObjects = new ObjectRepository();
			stdObjects = new StandardObjects(helper);

			PropertiesReader propReader = new PropertiesReader();

			propReader.load(Cilantrum.Global.getGlobalsDevice().REPOSITORY_PATH);
			repObjects.setUp(propReader);

			// The same reader is reused, so it is cleared to keep repository rows out of the
			// standard library load.
			propReader.clear();
			propReader.load(Cilantrum.Global.getGlobalsDevice().STANDARD_PATH);
			stdObjects.setUp(propReader);

			translationManager = new TranslationManager();
			translationManager.load(Cilantrum.GlobalsGeneral.TRANSLATE_FILE_PATH, Cilantrum.Global.getGlobalsDevice().TRANSLATION);

			//debug
			repObjects.debugPrint();
			stdObjects.debugPrint();

		} catch (Exception e) {
			// The device can't look up its objects, so its execution fails with the cause.
			throw new IllegalStateException("Object manager could not be loaded: " + e.getMessage(), e);
		}

		logger.info(1, "Object manager loaded.");
	}

	@Override
	public void teardown() {
		if (repObjects != null)
			repObjects.teardown();

		if (stdObjects != null)
			stdObjects.teardown();

		if (translationManager != null)
			translationManager.clear();


		// Nulling after clearing makes a second teardown harmless because the null checks skip the
		// released parts.
		repObjects = null;
		stdObjects = null;
		translationManager = null;
	}

	@Override
	public TranslationManager getTranslationManager() {
		return translationManager;
	}

	/**
	 * Translate a given string to another locale language
	 * using translation manager only for object names
	 * - remove tag label from the end of the object name
	 * - translate the object name
	 * If translation does not occur, return the original parameter
	 * 
	 * @param objectName the object name to translate
	 * @return the translated string
	 */
	protected String translateObject(String objectName) {
		// Object names are "<property> <tag>", split at the last space: "Login Button" gives
		// property "Login" and tag "button". locateObject only calls it for a name with a space.
		String tagName = objectName.substring(objectName.lastIndexOf(" ") + 1).toLowerCase();
		String propertyName = objectName.substring(0, objectName.lastIndexOf(" "));

		// Needs setUp to have created the translation manager.
		String trans = translationManager.getLiteral(propertyName);
		if (trans == null)
			return objectName;

		return trans + " " + tagName;
	}

	/**
	 * Search an object name in the repository object file and in standard library file.
	 * @param objectName Object to locate.
	 * @return An xpath expression if the object is found, null otherwise.
	 */
	protected String locateObject(String objectName) {
		// The repository is searched with the untranslated name. Only on a miss is the name
		// translated and split for the standard library, and only when it has a tag to split.
		String xpath = locateObjectAtRepository(objectName);

		// Object not found in repository.
		if (xpath == null && objectName.contains(" "))
			xpath = locateObjectAtStandard(translateObject(objectName));

		if (xpath == null)
			logger.warning("Cannot locate object in repository or standard library");

		return xpath;
	}

	/**
	 * Choose the first element of the list.
	 * Warn several match and even no match.
	 * @param objs WebElement list.
	 * @param objObject Object id for logging.
	 * @return An element from the list or null.
	 */
	protected WebElement evaluateFoundElements(List<WebElement> objs, String objObject) {
		// Several matches only produce warnings, and the first element is still returned.
		if (objs.size() > 1) {
			logger.warning("Multiple matches of " + objObject + ". Found elements are: ");
			for (WebElement e : objs) {
				logger.warning("\tTagName=" + e.getTagName() +
						", text=" + e.getText());
			}

		} else if (objs.size() <= 0) {
			logger.warning("No match of " + objObject);
			return null;
		}

		return objs.get(0);
	}

	/**
	 * Try to find the object name on the object repository,
	 * an specific application set of objects.
	 * @param objectName Object to locate.
	 * @return An xpath expression if the object is found, null otherwise.
	 */
	private String locateObjectAtRepository(String objectName) {
		logger.info(2, "Looking for " + objectName + " in object repository");
		return repObjects.getObjectXPath(objectName);
	}

	/**
	 * Search an object in the standard object library,
	 * a standard set of objects for "html" web pages. 
	 * @param objectName Object to locate. Use a translated name.
	 * @return An xpath expression if the object is found, null otherwise. 
	 */
	private String locateObjectAtStandard(String objectName) {
		// Same split as translateObject. The tag is the standard library key, and the property
		// fills its "%%" placeholder.
		String tagName = objectName.substring(objectName.lastIndexOf(" ") + 1).toLowerCase();
		String propertyName = objectName.substring(0, objectName.lastIndexOf(" "));

		logger.info(2, "Looking for " + objectName + " in standard object library");
		return stdObjects.getObjectXPath(tagName, propertyName);
	}

}
