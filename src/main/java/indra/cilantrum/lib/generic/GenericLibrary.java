/*
 * Presents the whole IGeneric contract as one object by passing each call, with its arguments
 * unchanged and in order, to whatever Cilantrum.Global.getGenericLibrary() returns at the moment
 * of the call, and handing back its result or exception. The target is looked up on every call
 * rather than stored, so a change of the global library takes effect on the next call. Only
 * teardown uses the private field, and setUp does nothing.
 */
package indra.cilantrum.lib.generic;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;

public class GenericLibrary implements IGeneric{

	/**
	 * Starts as null, and teardown acts on it only when a value is present.
	 */
	private IGeneric library = null;

	@Override
	public void setUp() { }

	@Override
	public void teardown() {
		// The null check makes teardown a no-op when no library is held. Clearing the field after
		// the call means a second teardown does not tear the same library down twice.
		if (library != null){
			library.teardown();
			library = null;
		}
	}
	
	@Override
	public void pushOn(String objObject) throws ExecutionException {
		// Every forwarding method repeats this lookup, so none of them keeps state of its own, and
		// any ExecutionException from the target reaches the caller unchanged.
		Cilantrum.Global.getGenericLibrary().pushOn(objObject);
	}

	@Override
	public void writeInto(String objObject, String text) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().writeInto(objObject, text);
	}

	@Override
	public void selectOptions(String objSelector, String... options) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().selectOptions(objSelector, options);
	}

	@Override
	public String getProperty(String objObject, String propName) throws ExecutionException {
		return Cilantrum.Global.getGenericLibrary().getProperty(objObject, propName);
	}

	@Override
	public boolean exists(String objObject, int timeOut) throws ExecutionException {
		return Cilantrum.Global.getGenericLibrary().exists(objObject, timeOut);
	}

	@Override
	public void waitTo(String objObject, int timeOut) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().waitTo(objObject, timeOut);
	}

	@Override
	public void waitToVanish(String objObject, int timeOut) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().waitToVanish(objObject, timeOut);
	}

	@Override
	public void reportValidation(String description, boolean condition, boolean takeScreenshot)
			throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().reportValidation(description, condition, takeScreenshot);
	}

	@Override
	public void reportError(String description, boolean blocked, String reason, boolean killExecution)
			throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().reportError(description, blocked, reason, killExecution);
	}

	/**
	 * This takes an int, so it overloads rather than overrides Object.wait(long). A call such as
	 * wait(5) with an int argument binds here, while a long argument would reach the monitor wait
	 * of Object.
	 */
	@Override
	public void wait(int seg) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().wait( seg);
	}

	@Override
	public void dragToFind(String objObject, int percentaje, boolean click, int maxRounds, boolean report)
			throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().dragToFind(objObject, percentaje, click, maxRounds, report);
	}

	@Override
	public void swipe(String direction, int percentaje) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().swipe(direction, percentaje);
	}

	@Override
	public void deviceOperation(String operation, String parameter) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().deviceOperation( operation,  parameter);
	}

	@Override
	public void verify(String objObject) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().verify( objObject);
	}

	@Override
	public void swipe(int originX, int originY, int targetX, int targetY, int duration) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().swipe( originX,  originY,  targetX,  targetY,  duration);
	}

	@Override
	public void swipe(String objObject, int originX, int originY, int targetX, int targetY, int duration)
			throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().swipe( objObject,  originX,  originY,  targetX,  targetY,  duration);
	}

	@Override
	public void swipe(String objObject, String orientation, int percentaje) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().swipe( objObject,  orientation,  percentaje);
	}

	/**
	 * The overloads of dragToFind and swipe differ only by parameter list, and each is forwarded
	 * to the matching overload on the target. Which one runs is therefore fixed at compile time by
	 * the argument types.
	 */
	@Override
	public void dragToFind(String objLookinFor, String orientation, int percentaje, boolean click, int maxRounds,
			boolean report) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().dragToFind( objLookinFor,  orientation,  percentaje,  click,  maxRounds,
				 report);
	}

	@Override
	public void dragToFind(String objInside, String objLookinFor, String orientation, int percentaje, boolean click,
			int maxRounds, boolean report) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().dragToFind( objInside, objLookinFor,  orientation,  percentaje,  click,
				 maxRounds,  report);
	}

	/**
	 * The second argument is the current value and the third the wanted one, and both are passed
	 * on in that order.
	 */
	@Override
	public void selectPicker(String object, String defaultValue, String selection) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().selectPicker(object, defaultValue, selection);	
	}
	
	@Override
	public void navigateTo(String url) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().navigateTo(url); 	
	}
	@Override
	public void clear(String object) throws ExecutionException {
		Cilantrum.Global.getGenericLibrary().clear(object);		
	}
}
