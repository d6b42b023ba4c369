/*
 * Mutable record of one step in the legacy report, created in NO_RUN state with a timestamped
 * description and later given a status, status text and image.
 */
package indra.cilantrum.report;

import indra.cilantrum.report.ReportingTypes.StepStatus;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StepReport {
	
	private String stepName ; // step name
	private String stepDescription ; // step description
	private String statusDescription;
	
	private StepStatus stepStatus ;
	
	private File image ;
	/**
	 * Starts empty while image starts null, so the two are set separately.
	 */
	private String imagePath = "" ; // path to the step image
	/**
	 * Shared by every instance and never reset here, so step names keep counting across tests:
	 * step1, step2 and so on.
	 */
	private static int stepNumber = 0 ;
	
	
	
	public StepReport(String description) {
		
		Date fechaActual = new Date();
		DateFormat formatoHora = new SimpleDateFormat("HH:mm:ss");
		DateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
		
		this.stepName = "step"+(++stepNumber) ;
		// Prefixes the creation time as HH:mm:ss, then the date as dd/MM/yyyy, before the given
		// text.
		this.stepDescription = formatoHora.format(fechaActual)+" "+formatoFecha.format(fechaActual)+" "+description ;
		stepStatus= StepStatus.NO_RUN ;
		
	}
	
	public String getStepName() {
		return stepName ;
	}
	
	public String getStepDescription() {
		return stepDescription ;
	}
	
	public StepStatus getStepStatus() {
		
		return stepStatus ;
	}
	
	public void setStepStatus(StepStatus status) {
		this.stepStatus = status ; 
	}
	
	public void setNotRun(){
		this.setStepStatus(StepStatus.NO_RUN) ; 
		
	}
	
	public String getImagePath() {
		return imagePath ;
	}
	
	public File getImage() {
		return image ;
	}
	
	public void setImagePath(String pathImage) {
		this.imagePath = pathImage ;
	}
	
	
	public void setImage(File image) {
		this.image = image ;
	}

	public String getStatusDescription() {
		return statusDescription;
	}

	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	
}
