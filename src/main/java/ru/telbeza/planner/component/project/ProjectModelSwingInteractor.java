/*
 * Shows Swing option dialogs for ProjectModelInteractorI, passing each one to
 * SwingUtil.invokeInEDT with the container given at construction as the parent window.
 */
package ru.telbeza.planner.component.project;

import java.awt.Container;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import ru.telbeza.core.foundation.component.swingutil.SwingUtil;
import ru.telbeza.utils.Translator;

/**
 * Swing based implementation of ProjectModelInteractorI.
 * 
 * 
 */
public class ProjectModelSwingInteractor implements ProjectModelInteractorI {

	Container parent_;
	
	public ProjectModelSwingInteractor(Container parent) {
		parent_ = parent;
	}
	
	@Override
	public void reportError(final String message) {
		SwingUtil.invokeInEDT(new Runnable() {
			@Override
			public void run() {
			    JOptionPane.showMessageDialog(
						parent_, 
						message, 
						Translator.translate("ERROR"), 
						JOptionPane.ERROR_MESSAGE);
			}
		});
	}

	@Override
	public boolean askForConfirmation(final String message) {

		// The answer leaves the Runnable through this flag, which starts false, so closing the
		// dialog or choosing No both count as a refusal. The return value reflects the dialog only
		// if invokeInEDT has finished the Runnable before it returns.
		final AtomicBoolean confirmed = new AtomicBoolean(false);
		
		SwingUtil.invokeInEDT(new Runnable() {
			@Override
			public void run() {
			    int answer = JOptionPane.showConfirmDialog(parent_, message,
				    Translator.translate("CONFIRMATION"), JOptionPane.YES_NO_OPTION);
			    
			    confirmed.set(answer == JOptionPane.YES_OPTION);
			}
		});
		
		return confirmed.get();
	}

	
	
}
