package indra.cilantrum.mobile;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.cilantrum.CilantrumTest;
import indra.cilantrum.exception.ExecutionException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A test on the phone stand-in, which shows its state as attributes of the page source's root.
 */
public abstract class PhoneTest extends CilantrumTest {

	protected String state(String name) {
		String source = Cilantrum.Global.getDriverManager().getAppiumDriver().getPageSource();
		Matcher root = Pattern.compile("<[^?][^>]*?\\s" + name + "=\"([^\"]*)\"").matcher(source);
		return root.find() ? root.group(1) : null;
	}

	protected void check(String description, boolean condition) throws ExecutionException {
		reportValidation(description, condition, false);
	}

	@Override
	public void preExecute() {
	}

	@Override
	public void postExecute() {
	}
}
