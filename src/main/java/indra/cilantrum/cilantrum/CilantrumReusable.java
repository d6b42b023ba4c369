/*
 * Base for reusable steps that take named string parameters: loadParameters, called from the
 * constructor, declares names with newParameter, loadParametersValue binds values to them by
 * position, and the step body reads them with getParameter. Values are kept per thread id, so one
 * instance can be used from several device threads at once without their values mixing. run calls
 * the step phases between init, which sets up the library, and end, which clears the values but
 * keeps the names.
 */
package indra.cilantrum.cilantrum;

import indra.cilantrum.exception.ExecutionException;
import indra.cilantrum.exception.ReusableException;
import indra.cilantrum.lib.generic.GenericLibrary;
import indra.cilantrum.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class CilantrumReusable extends GenericLibrary implements IExecutable {
	
	/////////////////////////
	// Class attributes
	/////////////////////////
	protected Logger logger = new Logger(getClass().getSimpleName());
	
	public String name = getClass().getSimpleName();
	
	/**
	 * Per-thread parameter lists keyed by thread id; loadParametersValue replaces a thread's list
	 * whole.
	 */
	private ConcurrentMap<Long, ArrayList<Parameter>> reusableThreadParams
	= new ConcurrentHashMap<Long, ArrayList<Parameter>>();
	
	/**
	 * Declared names in declaration order; each name's position decides which value
	 * loadParametersValue binds to it. Duplicate names are ignored by newParameter.
	 */
	private ArrayList<Parameter> baseParameters = new ArrayList<Parameter>();
	
	//////////////
	// Constructor
	//////////////
	public CilantrumReusable() {
		// Runs from this constructor, before any subclass field initializers have run, so
		// loadParameters cannot rely on values from those initializers.
		loadParameters();
	}
	
	//////////////////
	// IExecutable methods
	// ////////////////
	
	@Override
	public void run() throws ExecutionException {
		init();
		
		preExecute();
		execute();
		postExecute();
		
		end();
	}
	
	//////////////
	// Private
	//////////////
	
	private void init (){
		super.setUp();
		
		if(getCurrentThreadParameters() == null)
			setCurrentThreadParameters(new ArrayList<Parameter>());
	}
	
	private void end () {
		clearParametersValue();
	}
	
	private ArrayList<Parameter> getCurrentThreadParameters() {
		ArrayList<Parameter> parameters = reusableThreadParams.get(Thread.currentThread().getId());
		// A thread with no list yet gets a new list holding the same Parameter objects as
		// baseParameters.
		if(parameters == null) setCurrentThreadParameters(
				new ArrayList<Parameter>(baseParameters));
		return reusableThreadParams.get(Thread.currentThread().getId());
	}
	
	private void setCurrentThreadParameters(ArrayList<Parameter> parameters) {
		reusableThreadParams.put(Thread.currentThread().getId(), parameters);
	}
	
	private void clearParametersValue(){
		for(Parameter param: getCurrentThreadParameters()){
			param.clearValue();
		}
	}
	
	private Parameter findBaseParameter(String paramName){
		for(Parameter param: baseParameters){
			if(param.name.equals(paramName)) return param;
		}
		return null;
	}
	
	private Parameter findCurrentThreadParameter(String paramName){
		for(Parameter param: getCurrentThreadParameters()){
			if(param.name.equals(paramName)) return param;
		}
		return null;
	}

	//////////////
	// Body class methods
	//////////////
	
	protected abstract void loadParameters();
	
	protected void newParameter(String paramName){
		if(findBaseParameter(paramName) == null){
			baseParameters.add(new Parameter(paramName, null));
		}
	}
	
	protected void newParameters(String... paramNames){
		for(String paramName: paramNames){
			newParameter(paramName);
		}
	}
	
	protected String getParameter(String paramName) throws ReusableException{
		Parameter parameter = findCurrentThreadParameter(paramName);
		if(parameter != null){
			return parameter.value;
		}else{
			throw new ReusableException("Reusable '"+name+"' has not any parameter called '"+paramName+"'.");
		}
	}
	
	/**
	 * Values bind by position. With names a, b and c declared, loadParametersValue("x", "y") logs
	 * a warning and stores only a=x and b=y, so getParameter("c") then throws ReusableException.
	 * Passing more values than names throws before anything is stored.
	 */
	public void loadParametersValue (String... params) throws ReusableException {
		if(params.length > baseParameters.size()){
			throw new ReusableException("Too munch parameters at calling reusable '"+name+"'.");
		}
		else if(params.length < baseParameters.size()){
			logger.warning("Reusable '"+name+"' has been called with less parameters than defined.");
		}
		
		logger.debug("Loading reusable parameters: "+params.length);
		ArrayList<Parameter> parameters = new ArrayList<>();
		
		for (int i = 0; i < params.length; i++) {
			parameters.add(new Parameter(baseParameters.get(i).name, params[i]));
		}
		
		setCurrentThreadParameters(parameters);
	}
	
	//////////////
	// Inner classes
	//////////////
	private class Parameter {
		public String name = null;
		public String value = null;
		public Parameter(String name, String value){
			this.name = name;
			this.value = value;
		}
		public void clearValue(){
			this.value = null;
		}
	}
}
