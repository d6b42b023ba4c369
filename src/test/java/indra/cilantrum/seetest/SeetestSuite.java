/*
 * A suite with empty hooks that SeetestRunTest runs on devices.
 */
package indra.cilantrum.seetest;

import indra.cilantrum.cilantrum.CilantrumSuite;

public class SeetestSuite extends CilantrumSuite {

	@Override
	public void preExecute() {
	}

	@Override
	public void postExecute() {
	}
}
