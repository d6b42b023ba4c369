package indra.cilantrum.exception;

/**
 * Excepción para cuando falla algún acceso o procesamiento de datos.
 */
public class DataException extends ExecutionException {

    /**
     * Excepción para cuando falla algún acceso o procesamiento de datos.
     * @param message Mensaje.
     */
    public DataException(String message) {
        // As an ExecutionException, it is caught and logged by ExecutableAbstract.run.
        super(message);
    }
}
