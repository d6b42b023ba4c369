package indra.cilantrum.mobile;

import indra.cilantrum.exception.ExecutionException;

/**
 * Swipes by direction, by coordinates and over an object, dragToFind both ways, selectPicker, and a
 * name that XPath and replacement syntax must keep as it is.
 */
public class AndroidGestureTest extends PhoneTest {

	@Override
	public void execute() throws ExecutionException {
		check("a name with an apostrophe and a dollar sign", exists("Don't pay $5 label", 1));
		selectPicker("picker", "5", "7");

		swipe("vertical", 80);
		check("80 vertical swipes down", state("lastSwipe").equals("540,200,540,1720"));
		swipe("horizontal", -80);
		check("-80 horizontal swipes to the left", state("lastSwipe").equals("940,960,140,960"));
		swipe(100, 200, 300, 400, 500);
		check("coordinates swipe", state("lastSwipe").equals("100,200,300,400"));
		swipe("pad view", 10, 20, 500, 500, 300);
		check("the origin is relative to the object", state("lastSwipe").equals("110,620,500,500"));
		try {
			swipe("ghost view", 10, 20, 500, 500, 300);
		} catch (ExecutionException e) {
			check("over a missing object: " + e.getMessage(), true);
		}

		dragToFind("footer text", 50, false, 1, true);
		// The footer shows after the second swipe, the last of this round.
		dragToFind("footer text", 50, true, 1, true);
		dragToFind("user edit", -50, false, 5, true);
	}
}
