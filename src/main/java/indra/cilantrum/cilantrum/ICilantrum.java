/*
 * Declares the top-level operations: running, loading suites and loading reusables.
 */
package indra.cilantrum.cilantrum;

public interface ICilantrum {

    void execute();

    void loadSuites();

    void loadReusables();
}
