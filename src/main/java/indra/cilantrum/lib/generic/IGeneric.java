package indra.cilantrum.lib.generic;

import indra.cilantrum.exception.ExecutionException;

/**
 * The operations each platform library implements. Object ids are resolved by the implementation,
 * and timeouts are passed through as given.
 */
public interface IGeneric {

	/**
	 * Called before the library is used. teardown releases what it holds and may be called more
	 * than once in GenericLibrary.
	 */
	public void setUp();
	
	public void teardown();

	/* Receives 1 param: the id of the object */
	public void pushOn(String objObject) throws ExecutionException;

	/* Receives the id of the object and the text to write into it */
	public void writeInto(String objObject, String text) throws ExecutionException;

	/* Must receive object, option list */
	public void selectOptions(String objSelector, String... options) throws ExecutionException;

	/* Receives the object and the name of the property to read */
	public String getProperty(String objObject, String propName) throws ExecutionException;

	/* Param: Object, time to wait */
	public boolean exists(String objObject, int timeOut) throws ExecutionException;

	/**
	 * Blocks on objObject within timeOut; the exact condition and failure behaviour are set by the
	 * implementation.
	 */
	public void waitTo(String objObject, int timeOut) throws ExecutionException;

	public void waitToVanish(String objObject, int timeOut) throws ExecutionException;

	/**
	 * Implementations in this package pass their report flag as takeScreenshot.
	 */
	public void reportValidation(String description, boolean condition, boolean takeScreenshot)
			throws ExecutionException;

	public void reportError(String description, boolean blocked, String reason, boolean killExecution)
			throws ExecutionException;

	/**
	 * Overloads Object.wait. Callers must pass an int, or the final Object.wait(long) is chosen
	 * instead.
	 */
	public void wait(int seg) throws ExecutionException;

	public void verify(String objObject) throws ExecutionException;

	/*
	 * Swipes vertically until the object is found, at most maxRounds times.
	 * Percentage can have a positive or negative value to set the direction.
	 */
	// Set pushFound true to press the object when it is found
	public void dragToFind(String objObject, int percentaje, boolean pushFound, int maxRounds, boolean autoassert)
			throws ExecutionException;

	/**
	 * A single-direction swipe; the percentage is forwarded unchanged by GenericLibrary.
	 */
	public void swipe(String direction, int percentaje) throws ExecutionException;

	/*
	 * Affect the device (USE ON A CAREFUL WAY) String / Arg Uso: home / n/a Back /
	 * simple presion Launch / package / specified package Close / package /
	 * specified package Install / path / complete APK name Uninstall / Bundle ID /
	 * complete Bundle ID Cleardata / Bundle ID / Complete Bundle ID
	 */
	public void deviceOperation(String operation, String parameter) throws ExecutionException;

	/*
	 * Swipe by specifiying the origin and the target coordinates Duration is the
	 * time between each coordinate in the path
	 */
	public void swipe(int originX, int originY, int targetX, int targetY, int duration) throws ExecutionException;

	/*
	 * Swipe over an object by specifying origin and target coordinates Duration is
	 * the time between each coordinate in the path Coordinates will be
	 * relative to the object received and must be set from 0 to 100
	 */
	public void swipe(String objObject, int originX, int originY, int targetX, int targetY, int duration)
			throws ExecutionException;

	/**
	 * The object form of a single-direction swipe.
	 */
	public void swipe(String objObject, String orientation, int percentaje) throws ExecutionException;

	// Right left down up
	/*
	 * Use this when drag to find is not enough, this direction is the objLookinFor
	 * direction relative to the one in the screen
	 */
	public void dragToFind(String objLookinFor, String orientation, int percentaje, boolean pushFound, int maxRounds,
			boolean autoassert) throws ExecutionException;

	// Right left down up
	/*
	 * Use this when drag to find is not enough, this direction is the objLookinFor
	 * direction relative to the swipeObject
	 */
	public void dragToFind(String objInside, String objLookinFor, String orientation, int percentaje, boolean pushFound,
			int maxRounds, boolean autoassert) throws ExecutionException;

	/*
	 * Pass to this method the picker object, the expected value and the desired
	 * value, the method will take care of everything else
	 */
	public void selectPicker(String object, String oldValue, String value) throws ExecutionException;

	/* Just pass a valid URL: WEB ONLY */
	public void navigateTo(String url) throws ExecutionException;
	
	/**
	 * Empties the content of the named object.
	 */
	public void clear(String object) throws ExecutionException;
}
