package ru.telbeza.planner.component.project;

/**
 * This interface allows to avoid direct using of the 
 * GUI components (JOptionPane etc.) in the model object 
 * (ProjectDescriptionModel).
 */
public interface ProjectModelInteractorI {

	/**
	 * This keeps model code free of GUI calls: implementations decide how the message is shown.
	 */
	public void reportError(String message);
	
	public boolean askForConfirmation(String message);
	
}
