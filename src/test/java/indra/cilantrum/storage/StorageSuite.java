/*
 * A suite with empty hooks that StorageRunTest runs in its own JVM.
 */
package indra.cilantrum.storage;

import indra.cilantrum.cilantrum.CilantrumSuite;

public class StorageSuite extends CilantrumSuite {

	@Override
	public void preExecute() {
	}

	@Override
	public void postExecute() {
	}
}
