/*
 * Carries out device actions and a vertical search by swiping, through the client of the Seetest
 * driver that Cilantrum.Global's driver manager provides, looked up again on each call.
 * deviceOperation maps a lower-cased operation name to one client call. dragToFind alternates
 * inherited exists checks with swipes, then optionally pushes on the object and reports.
 */
package indra.cilantrum.lib.generic;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;

public class GenericSeetest extends GenericBase {

	@Override
	public void deviceOperation(String operation, String parameter) throws ExecutionException {
		// Matching ignores case, and a name with no matching case does nothing. A null operation
		// throws NullPointerException from toLowerCase.
		switch (operation.toLowerCase()) {
		case "home":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.sendText("{Home}");
			break;
		case "back":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.sendText("{ESC}");
			break;
		case "launch":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.launch(parameter, true, true);
			break;
		case "close":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.applicationClose(parameter);
			break;
		case "install":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.install(parameter, true, true);
			break;
		case "uninstall":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.uninstall(parameter);
			break;
		case "closekeyboard":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.closeKeyboard();
			break;
		case "cleardata":
			Cilantrum.Global.getDriverManager().getSeetestDriver().client.applicationClearData(parameter);
			break;
		}
	}

	@Override
	public void dragToFind(String objObject, int percentage, boolean click, int maxRounds, boolean report)
			throws ExecutionException {
		// Both signs give the same value, 100 minus the absolute percentage: 30 and -30 both pass
		// 70, and 0 passes 100. Only the swipe direction below depends on the sign.
		int y = Cilantrum.Global.getDriverManager().getSeetestDriver().client
				.p2cy(percentage > 0 ? 100 - percentage : 100 + percentage);
		boolean found = false;
		// A timeout of 0 makes each check immediate, and a last check follows the last swipe. A
		// negative percentage swipes "up", and zero or positive swipes "down".
		for (int i = 0; i < maxRounds && !(found = exists(objObject, 0)); i++)
			if (percentage < 0)
				Cilantrum.Global.getDriverManager().getSeetestDriver().client.swipe("up", y, 500);
			else
				Cilantrum.Global.getDriverManager().getSeetestDriver().client.swipe("down", y, 500);
		if (!found && maxRounds > 0)
			found = exists(objObject, 0);

		if (found && click)
			pushOn(objObject);

		// The screenshot flag is the report flag itself, so it is true whenever this call is made.
		if (report)
			reportValidation("Drag to find " + objObject, found, report);

	}

}
