package indra.cilantrum.lib.generic;

import indra.cilantrum.cilantrum.Cilantrum;
import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.exception.UnimplementedException;
import indra.cilantrum.lib.managers.ReportManager;
import indra.cilantrum.util.Logger;

import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

/**
 * Default IGeneric behaviour for the platform subclasses. Device-specific operations throw here
 * until a subclass overrides them. Result codes used: 0 for success; 1, 2 or 3 for a missing
 * element or name; 4 for a failed validation.
 */
public class GenericBase implements IGeneric {

    /**
     * Logger para uso general.
     */
    protected Logger logger = new Logger(getClass().getSimpleName());

    @Override
    public void setUp() {}

    @Override
    public void teardown() {}

    @Override
    public void pushOn(String objObject) throws ExecutionException {

        String description = "Pushing on " + "\"" + objObject + "\".";
        // Both branches overwrite -1. A missing element reports code 1 with killExecution false,
        // so execution continues.
        int resultCode = -1;
        logger.info(1, description);

        WebElement eObject = Cilantrum.Global.getObjectManager().getObject(objObject);
        if (eObject != null) {
            eObject.click();
            resultCode = 0;
        } else {
            resultCode = 1;
        }

        Cilantrum.Global.getReportManager().report(description, resultCode, false);
    }

    @Override
    public void writeInto(String objObject, String text) throws ExecutionException {

        // Null or empty text only produces a warning: there is no lookup and no report.
        if (text != null && !text.isEmpty()) {

            logger.info(1, "Sending text " + "\"" + text + "\" to object " + "\"" + objObject + "\"" + ".");
            String description = "Sending text " + "\"" + text + "\" to object " + "\"" + objObject + "\"" + ".";

            int resultCode = 0;
            WebElement eObject = Cilantrum.Global.getObjectManager().getObject(objObject);
            if (eObject != null) {
                eObject.sendKeys(text);
            } else {
                resultCode = 3;
            }

            // Unlike GenericAppium.writeInto, there is no click and no keyboard close. The reason
            // text is ignored when resultCode is 0.
            Cilantrum.Global.getReportManager().report(description, resultCode, "Couldn't find element", false);
        } else {
            logger.warning("Text is empty or null.");
        }
    }

    @Override
    public void selectOptions(String objSelect, String... options) throws ExecutionException {

        // Solo las opciones válidas (no vacías ni nulas) se acumulan en la cadena usada para los mensajes.

        String strOptions = "";
        // Example: options "a", "", "b" give "a, b, " with a trailing separator. A null options
        // array throws NullPointerException.
        for (String option : options) {

            if (option != null && !option.isEmpty()) {
                strOptions += option + ", ";
            } else {
                logger.warning("Invalid option was ignored (null or empty).");
            }
        }

        logger.info(1, "Selecting options " + "\"" + strOptions + "\" from dropdown selector \"" + objSelect + "\".");
        String description = "Select options " + "\"" + strOptions + "\" from dropdown selector \"" + objSelect + "\".";

        int resultCode = 0;
        // Code 2 when the selector name is null or empty, 1 when it is not found.
        // selectByVisibleText throws for an option with no matching text, and the report is
        // skipped.
        if (objSelect != null && !objSelect.isEmpty()) {
            WebElement eDropdown = Cilantrum.Global.getObjectManager().getObject(objSelect);
            if (eDropdown != null) {
                Select dropdownSelect = new Select(eDropdown);
                for (String option : options) {
                    if (option != null && !option.isEmpty()) {
                        dropdownSelect.selectByVisibleText(option);
                    }
                }
            } else {
                resultCode = 1;
            }
        } else {
            resultCode = 2;
        }

        Cilantrum.Global.getReportManager().report(description, resultCode, "Couldn't find dropdown selector (null or empty).", false);
    }

    @Override
    public String getProperty(String objObject, String propName) throws ExecutionException {

        logger.info(1, "Getting property " + "\"" + propName + "\"" + " from object \"" + objObject + "\"" + ".");

        WebElement eObject = Cilantrum.Global.getObjectManager().getObject(objObject);
        if (eObject != null) {

            // Any name containing "text" in any case, such as "innerText", returns the visible
            // text instead of an attribute. A missing object yields "", while getAttribute may
            // still return null.
            if (propName.toLowerCase().contains("text")) {
                return eObject.getText();
            } else {
                return eObject.getAttribute(propName);
            }

        } else {
            return "";
        }
    }

    @Override
    public boolean exists(String objObject, int timeOut) throws ExecutionException {

        logger.info(1, "Checking existence of " + "\"" + objObject + "\"" + ".");

        return Cilantrum.Global.getObjectManager().isObjectPresent(objObject, timeOut);
    }

    @Override
    public void waitTo(String objObject, int timeOut) throws ExecutionException {

        logger.info(1, "Waiting to " + "\"" + objObject + "\" be present during " + timeOut + " seconds.");
        String description = "Waiting to " + "\"" + objObject + "\" be present during " + timeOut + " seconds.";

        // Reports code 0 or 4 and requests a screenshot. An absent object never throws here.
        reportValidation(description, exists(objObject, timeOut), true);
    }

    @Override
    public void waitToVanish(String objObject, int timeOut) throws ExecutionException {

        logger.info(1, "Waiting to vanish " + "\"" + objObject + "\" during " + timeOut + " seconds.");
        String description = "Waiting to vanish " + "\"" + objObject + "\" during " + timeOut + " seconds.";

        reportValidation(description, Cilantrum.Global.getObjectManager().isObjectNotPresent(objObject, timeOut), true);
    }

    /**
     * Reporta una validación simple, por si era deseable que se tome (o no) una captura de pantalla en el momento del
     * reporte.
     *
     * @param description Descripción a utilizar en el reporte.
     * @param condition Condición a reportar.
     * @param takeScreenshot true: Tomar la captura.
     */
    @Override
    public void reportValidation(String description, boolean condition, boolean takeScreenshot)
            throws ExecutionException {

        // The previous screenshot setting is saved and restored afterwards, so this call's choice
        // does not carry over to later reports.
        ReportManager reportManager = Cilantrum.Global.getReportManager();
        boolean isEnabled = reportManager.isEnabledScreenshot();

        reportManager.setScreenshot(takeScreenshot);
        if (condition) {
            reportManager.report(description, 0);
        } else {
            reportManager.report(description, 4);
        }

        reportManager.setScreenshot(isEnabled);
    }

    @Override
    public void verify(String objObject) throws ExecutionException {

        logger.info(1, "Verifying that " + "\"" + objObject + "\"" + " is displayed.");

        reportValidation("Verify that " + "\"" + objObject + "\"" + " is displayed.",
                exists(objObject, Cilantrum.GlobalsGeneral.SHORT_TIME), true);
    }

    @Override
    public void reportError(String description, boolean block, String reason, boolean killExecution)
            throws ExecutionException {

        // Code 2 for a non-blocking error, 3 when block is true. killExecution is passed through
        // to the report.
        int resultCode = 2;
        if (block) resultCode = 3;

        Cilantrum.Global.getReportManager().report(description, resultCode, reason, killExecution);
    }

    @Override
    public void wait(int seg) throws ExecutionException {

        logger.info(1, "Waiting " + seg + " seconds.");

        try {
            // seg * 1000 overflows int above 2147483 seconds, and a negative seg makes sleep throw
            // IllegalArgumentException. An interrupt ends the wait early and sets the thread's
            // interrupt flag again, so the caller can still see it.
            Thread.sleep(seg * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Realiza determinadas operaciones con el mismo dispositivo.
     * @param operation Operación a realizar.
     * @param parameter Posible parámetro.
     */
    @Override
    public void deviceOperation(String operation, String parameter) throws ExecutionException {
        // Throws plain ExecutionException, not UnimplementedException. GenericAndroid overrides
        // it.
        throw new ExecutionException("Unreachable method 'deviceOperation' has been reached.");
    }

    /**
     * Desliza pantalla según coordenadas (por screen).
     * @param originX Desde dónde se deslizará.
     * @param originY Desde dónde se deslizará.
     * @param targetX Hasta dónde se deslizará.
     * @param targetY Hasta dónde se deslizará.
     * @param duration Duración en milisegundos.
     */
    @Override
    public void swipe(int originX, int originY, int targetX, int targetY, int duration) throws ExecutionException {
        // GenericAppium overrides both coordinate swipes, so only direct GenericBase instances
        // reach this.
        throw new UnimplementedException("Unreachable method 'swipe' has been reached.");
    }

    /**
     * Desliza pantalla según coordenadas (por objeto).
     * @param objObject Objeto sobre el que se deslizará.
     * @param originX Desde dónde se deslizará.
     * @param originY Desde dónde se deslizará.
     * @param targetX Hasta dónde se deslizará.
     * @param targetY Hasta dónde se deslizará.
     * @param duration Duración en milisegundos.
     */
    @Override
    public void swipe(String objObject, int originX, int originY, int targetX, int targetY, int duration)
            throws ExecutionException {
        throw new UnimplementedException("Unreachable method 'swipe' has been reached.");
    }

    /**
     * Invoca a la función de deslice correspondiente, según tipo de dispositivo.
     * @param direction String (horizontal, vertical). Dirección del deslice.
     * @param percentaje Int. direccion: -80 de derecha a izquierda, 80 de izquierda a derecha
     */
    @Override
    public void swipe(String direction, int percentaje) throws ExecutionException {
        // Plain ExecutionException, so handlers for UnimplementedException do not catch it.
        // GenericAppium overrides this method.
        throw new ExecutionException("Unreachable method 'swipe' has been reached.");
    }

    /**
     * @param objObject     objeto.
     * @param orientation   horizontal (izquierda, derecha), vertical (arriba, abajo).
     * @param percentaje    valor
     */
    @Override
    public void swipe(String objObject, String orientation, int percentaje) throws ExecutionException {
        // Not overridden by GenericAppium or GenericAndroid, so calling it through them always
        // throws.
        throw new UnimplementedException("This method has not been implemented yet! Please contact with developers.");
    }

    /**
     * @param objLookinFor          objeto que estoy buscando.
     * @param orientation           orientacion del arrastre.
     * @param percentaje            porcentaje de arrastre.
     * @param click                 click en objeto si lo encuentra.
     * @param maxRounds             numero de intentos maximo.
     * @param report                reportar si se encontro el objeto.
     * @throws ExecutionException
     */
    @Override
    public void dragToFind(String objLookinFor, String orientation, int percentaje, boolean click,
                           int maxRounds, boolean report) throws ExecutionException {
        // Not overridden by GenericAppium or GenericAndroid, so calling it through them always
        // throws.
        throw new UnimplementedException("This method has not been implemented yet! Please contact with developers.");
    }

    /**
     *
     * @param objInside             objeto del cual se arrastrara.
     * @param objLookinFor          objeto que estoy buscando.
     * @param orientation           orientacion del arrastre.
     * @param percentaje            porcentaje de arrastre.
     * @param click                 click en objeto si lo encuentra.
     * @param maxRounds             numero de intentos maximo.
     * @param report                reportar si se encontro el objeto.
     * @throws ExecutionException
     */
    @Override
    public void dragToFind(String objInside, String objLookinFor, String orientation, int percentaje,
                           boolean click, int maxRounds, boolean report)
            throws ExecutionException {
        throw new UnimplementedException("This method has not been implemented yet! Please contact with developers.");
    }

    /**
     * Itera la selección de un DatePicker.
     * @param object Nombre de objeto como aparece en el Object Repository.
     * @param defaultValue Valor por defecto.
     * @param selection Valor a seleccionar.
     */
    @Override
    public void selectPicker(String object, String defaultValue, String selection) throws ExecutionException {
        // GenericAndroid overrides this method. Other subclasses inherit the throw.
        throw new UnimplementedException("This method has not been implemented yet! Please contact with developers.");
    }

    /**
     * Navega a la página indicada.
     * @param url Dirección a la que navegar.
     */
    @Override
    public void navigateTo(String url) throws ExecutionException {
        throw new UnimplementedException("This method has not been implemented yet! Please contact with developers.");
    }

    /**
     * Limpia el contenido de un objeto.
     * @param object Objeto.
     */
    @Override
    public void clear(String object) throws ExecutionException {
        throw new UnimplementedException("This method has not been implemented yet! Please contact with developers.");
    }

    /**
     * Arrastra pantalla buscando un objeto.
     * @param objObject Objeto a buscar.
     * @param percentaje Porcentaje con el que arrastrar la pantalla.
     * @param click Si debe clickear al encontrar al objeto.
     * @param maxRounds Cantidad de arrastres máximos posibles.
     * @param report Reportar que arrastró.
     */
    @Override
    public void dragToFind(String objObject, int percentaje, boolean click, int maxRounds, boolean report) throws ExecutionException {
        // Plain ExecutionException, not UnimplementedException. GenericAndroid overrides this
        // method.
        throw new ExecutionException("Unreachable method 'dragToFind' has been reached.");
    }
}
