package indra.cilantrum.exception;

/**
 * Excepción lanzada cuando se encuentra un error al ejecutar un Reusable.
 */
public class ReusableException extends ExecutionException {

    /**
     * Excepción lanzada cuando se encuentra un error al ejecutar un Reusable.
     * @param message Mensaje.
     */
    public ReusableException(String message) {
        // Handlers that catch ExecutionException also receive this subclass.
        super(message);
    }
}
