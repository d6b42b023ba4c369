/*
 * Contract for runnable steps; ExecutableAbstract's run calls preExecute, execute and postExecute
 * in that order.
 */
package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.ExecutionException;

public interface IExecutable {

    void run() throws ExecutionException;

    void preExecute() throws ExecutionException;

    void execute() throws ExecutionException;

    void postExecute() throws ExecutionException;
}
