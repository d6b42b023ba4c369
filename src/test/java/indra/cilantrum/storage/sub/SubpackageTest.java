package indra.cilantrum.storage.sub;

import indra.cilantrum.storage.StorageTest;

/**
 * Listed in the sheet as "sub.SubpackageTest", so its row, looked up by its simple name, can't be
 * read: it is skipped and the suite's next test runs.
 */
public class SubpackageTest extends StorageTest {
}
