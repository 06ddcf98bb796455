/*
 * Controller holding a GDContext and an activation message; activating it subscribes every target
 * action and starts it, and passivating it unsubscribes them and stops it. Target actions can be
 * added as ready ActionI objects or built as GenericAction from a mask and component name or from
 * a Component. An action added while the controller is active is subscribed at once.
 */
package ru.telbeza.planner.generic;

import java.awt.Component;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.controller.ActionI;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.planner.appli.GDContext;

public class GDController extends Controller {

	private static final Logger LOGGER = Logger.getLogger(GDController.class);

	protected GDContext _ctx;

        private Message _activationMessage;
        
	public GDController(GDContext ctx) {
		_ctx = ctx;
	}

	public GDContext getContext() {
		return _ctx;
	}

	protected void initActions() {
	}

    /**
     * Returns true every time, even when the controller was already active and the call did
     * nothing.
     */
    public boolean activate() {
        this.activate(null);
        return true;
    }
    
    /**
     * Returns false only when the controller is already inactive; an exception during teardown is
     * logged and true is still returned.
     */
    public boolean passivate() {
        try {
            if (!isActiv()) {
                return false;
            }
            removeInteractors();
            this.stop();
            this.isActiv(false);
            
        } catch (Exception e) {
            LOGGER.error("Cannot passivate the controller",e);
        }
        return true;
    }
        /**
         * The message is stored only when the controller was inactive; a second call while active
         * leaves the earlier message and the subscriptions untouched.
         */
        public void activate(Message message){
            if (!isActiv()) {
                _activationMessage = message;
                isActiv(true);
                addInteractors();
                this.start();
            }
        }

    
        protected Message getActivationMessage(){
            return _activationMessage;
        }

	private void addInteractors() {
	    addRemoveInteractor(true);
	}

	private void removeInteractors() {
	    addRemoveInteractor(false);
	}
        
        private void addRemoveInteractor(boolean open){

	    if (getTargetActions() != null) {
		for (ActionI interactor : getTargetActions()) {
	                if (open) {
			    interactor.subscribe();
		        }else {
			    interactor.unsuscribe();
		        }
	              }
	        }
	}
	public void addTargetAction(ActionI action){
		if (getTargetActions() != null) {
			getTargetActions().add(action);
		}
		if (isActiv())
			action.subscribe();

	}
	public void addTargetAction(String maskName,String componentName,Class controlerEventType,String callback) {
       
		GenericAction interactor = new GenericAction(maskName,componentName,this,controlerEventType,callback);
		addTargetAction(interactor);
        }

	public void addTargetAction(Component component,Class controlerEventType,String callback) {

		GenericAction interactor = new GenericAction(component, this,controlerEventType,callback);
		addTargetAction(interactor);
	}

	/**
	 * Unsubscribes the actions before calling the superclass removal, so no listener stays
	 * attached to a component once its action is dropped.
	 */
	public void removeTargetActions() {
		if (getTargetActions() != null) {
			removeInteractors();
                        super.removeTargetActions();
		}
	}


    public boolean isRunning() {
       return isActiv();
    }
}
