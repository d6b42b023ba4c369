/*
 * Keeps a registry of reusables by name in static state, so every caller in the process shares it.
 * load registers a reusable under a name, and execute looks it up, hands it the call's parameters
 * and runs it.
 */
package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.util.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Reusables {

    private static Logger logger = new Logger(Reusables.class.getSimpleName());
    private static ConcurrentMap<String, CilantrumReusable> reusables = new ConcurrentHashMap<>();

    public static void load(String reusableName, CilantrumReusable reusable) {
        // The first load for a name wins; a later load with the same name is logged and ignored,
        // and the earlier instance stays in place.
        if (!reusables.containsKey(reusableName)) {
            reusables.put(reusableName, reusable);
        } else {
            logger.error("Reusable '" + reusableName + "' has been loaded at least twice in this execution. Ignoring reusable load.");
        }
    }

    public static void execute(String reusableName, String... params) throws ExecutionException {
        CilantrumReusable reusable = reusables.get(reusableName);
        if (reusable != null) {
            // Parameters are set before run so that the run sees this call's values; an unknown
            // name is only logged and nothing is thrown.
            reusable.loadParametersValue(params);
            reusable.run();
        } else {
            logger.error("Reusable '" + reusableName + "' has not been loaded in this execution. Ignoring reusable. " +
                    "The name is incorrect or reusable has not been loaded.");
        }
    }
}
