package indra.cilantrum.exception;

/**
 * Excepción usada cuando hay algún error en el driver.
 */
public class DriverException extends ExecutionException {

    /**
     * Excepción usada cuando hay algún error en el driver.
     * @param message Mensaje.
     */
    public DriverException(String message) {
        // As an ExecutionException, it is caught and logged by ExecutableAbstract.run.
        super(message);
    }
}
