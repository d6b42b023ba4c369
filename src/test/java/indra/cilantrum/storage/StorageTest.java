/*
 * Runs one check, verify("Title"), with nothing to do before or after it.
 */
package indra.cilantrum.storage;

import indra.cilantrum.cilantrum.CilantrumTest;
import indra.cilantrum.exception.ExecutionException;

public class StorageTest extends CilantrumTest {

	@Override
	public void preExecute() {
	}

	@Override
	public void execute() throws ExecutionException {
		verify("Title");
	}

	@Override
	public void postExecute() {
	}
}
