package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.ExecutionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Executor sirve para gestionar la ejecución simple de múltiples ejecutables.
 */
public class Executor<Z> implements IExecutor<Z> {

    /**
     * Lista de ejecutables.
     */
    private List<Z> executables = new ArrayList<>();

    /**
     * Agregar un ejecutable.
     * @param exe Ejecutable.
     */
    @Override
    public void add(Z exe) {
        executables.add(exe);
    }

    /**
     * Devuelve la lista de ejecutables.
     * @return   Lista de ejecutables.
     */
    @Override
    public List<Z> getExecutableList() {
        return this.executables;
    }

    /**
     * Runs the executables in insertion order. An element that does not implement IExecutable
     * throws ClassCastException at its turn, after the earlier ones have already run.
     */
    @Override
    public void execute() throws ExecutionException {

        // Desde aqui se pasan uno por uno los objetos por la interfaz "run". Para eso la clase que lo contiene
        // debe implementar IExecutable.
        for (int i = 0; i < executables.size(); i++) {
            (((IExecutable)executables.get(i))).run();
        }
    }
}
