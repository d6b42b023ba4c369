package indra.cilantrum.cilantrum;

import java.io.IOException;

public abstract class CilantrumMain implements ICilantrum {
	
	///////////////
	// Constructor
	///////////////
	
	/**
	 * Inits the cilantrum. The configuration will be loaded from the given path.
	 * @param cilantrumPath The full path where your configuration file is.
	 */
	public CilantrumMain(String cilantrumPath) {
		// A failed load stops the construction, since no run can go on without its configuration.
		try {
			/* Load all execution configuration */
			Cilantrum.loadConfiguration(cilantrumPath);
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
	
	//////////////
	// Class Methods
	//////////////
	
	/**
	 * Runs the loaded cilantrum execution.
	 */
	@Override
	public void execute(){

		// The report is set up before devices are created, and every device finishes before the
		// report is closed and uploaded.
		Cilantrum.setupReport();
		Cilantrum.createExecution();

		Cilantrum.execute();
		Cilantrum.waitToFinish();

		Cilantrum.closeReport();
	}
	
	/**
	 * With the suites you've inserted, it incorporates them to the future cilantrum creation and execution.
	 * @param suites Suites you wanna load in your cilantrum execution.
	 */
	public void loadSuites(CilantrumSuite... suites){
		// Suites are registered in the given order. Nothing runs until execute().
		for(CilantrumSuite suite: suites)
			loadSuite(suite);
	}
	
	/**
	 * With the suite you've inserted, it incorporates it to the future cilantrum creation and execution.
	 * @param suite Suite you wanna load in your cilantrum execution.
	 */
	public void loadSuite(CilantrumSuite suite){
		add(suite);
	}
	
	
	//////////
	// Private
	//////////
	
	private void add(IExecutable executable){
		Cilantrum.addExecutable(executable);
	}
}
