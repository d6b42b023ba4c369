/*
 * Contract for collecting items and running them; Executor runs them in insertion order.
 */
package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.ExecutionException;

import java.util.List;

public interface IExecutor<Z> {

    void execute() throws ExecutionException;

    void add(Z exe);

    List<Z> getExecutableList();
}
