/*
 * A suite with empty hooks that IOSRunTest runs on iOS.
 */
package indra.cilantrum.mobile;

import indra.cilantrum.cilantrum.CilantrumSuite;

public class IOSSuite extends CilantrumSuite {

	@Override
	public void preExecute() {
	}

	@Override
	public void postExecute() {
	}
}
