package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.lib.generic.GenericLibrary;
import indra.cilantrum.util.Logger;

/**
 * Clase abstracta de la cual heredan los objetos ejecutables. Provee de una funcionalidad expuesta simple para definir la
 * ejecución de un objeto.
 */
public abstract class ExecutableAbstract extends GenericLibrary implements IExecutable {

    /**
     * Logger para uso general.
     */
    protected Logger logger = new Logger(getClass().getSimpleName());

    @Override
    public void run() throws ExecutionException {
        // An ExecutionException from any phase is logged and not rethrown. If preExecute fails,
        // execute and postExecute are skipped, and the caller never sees the failure.
        try {
            preExecute();
            execute();
            postExecute();
        } catch (ExecutionException e) {
            logger.error("Error at runtime: " + e.getMessage() + ". Killing execution.");
        }
    }
}
