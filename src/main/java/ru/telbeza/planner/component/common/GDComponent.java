package ru.telbeza.planner.component.common;

import java.util.Observable;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.planner.appli.ConfigI;
import ru.telbeza.planner.appli.GDContext;

/**
 * <p>
 * Composant générique MVC.
 * </p>
 */
public abstract class GDComponent extends GUIComponent {
	
	/**
	 * <p>
	 * Le message (un message envoyé par le modèle).
	 * </p>
	 */
	private Message _modelMessage;
	
	/**
	 * <p>
	 * Constructeur.
	 * </p>
	 */
	public GDComponent() {
		
		// No controller is passed to GUIComponent; the context is set separately when given.
		super(null, false);
	}
	
	/**
	 * <p>
	 * Constructeur.
	 * </p>
	 * 
	 * @param ctx	le contexte.
	 */
	public GDComponent(GDContext ctx) {
		
		super(null, false);
		setContext(ctx);
	}
	
	/**
	 * <p>
	 * Retourne le nom du projet associé au composant.
	 * </p>
	 * 
	 * @return	le nom du projet associé au composant.
	 */
	public String getProjectName() {
		
		// Assumes the context is a GDContext; any other type throws ClassCastException.
		return (((GDContext)getContext()).getProject());
	}
	
	/**
	 * <p>
	 * Retourne le nom de l'utilisateur.
	 * </p>
	 * 
	 * @return	le nom de l'utilisateur.
	 */
	public String getUser() {
		
		return (((GDContext)getContext()).getUser());
	}
	
	/**
	 * <p>
	 * Un message provenant d'une observable.
	 * </p>
	 * 
	 * @param o est l'objet observable.
	 * @param arg est un argument contenant le message.
	 */
	public void update(Observable o, Object arg) {
		
		// The message is only readable through getModelMessage while update() runs; it is cleared
		// afterwards, so later calls see null.
		_modelMessage = (Message)arg;
		
		update();
		
		_modelMessage = null;
	}
	
	/**
	 * <p>
	 * Retourne le message (en provenance d'une observable) en cours.
	 * </p>
	 * 
	 * @return	le message en cours.
	 */
	protected Message getModelMessage() {

		return (_modelMessage);
	}
	
	/**
	 * <p>
	 * Redéfinit la méthode <i>setModel</i> pour dérigister en tant qu'observer du
	 * modèle précédent et se resigtrer à l'observable.
	 * </p>
	 * 
	 * @param model le modèle.
	 */
	public void setModel(ModelI model) {
		
		// Models that are not Observable are ignored entirely and not set on the component.
		if (model instanceof Observable) {
			ModelI oldModel = getModel();
			if (oldModel != null) {
				((Observable)oldModel).deleteObserver(this);
			}
			if (model != null) {
				// A null model leaves the old model set on the component but no longer observed.
				super.setModel(model);
				((Observable)model).addObserver(this);
			}
		}
	}
	
	public ConfigI getConfig() {
	    
	    return ((GDContext)getContext()).getConfig();
	}
}
