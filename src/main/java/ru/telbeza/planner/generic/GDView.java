package ru.telbeza.planner.generic;

import java.awt.Component;
import java.util.Observable;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.view.View;
import ru.telbeza.planner.component.common.GDModel;

public class GDView extends View {

    private Message _modelMessage;
    private Mask _mask = null;

    /**
     * @param model
     * @param maskName name of the mask looked up in the MaskManager, may be null
     */
    public GDView(GDModel model, String maskName) {
        // With a null mask name the view has no mask, and showView and hideView would then fail.
        if (maskName != null) {
            _mask = MaskManager.instance().get(maskName);
        }
        setModel(model);
    }

    public Mask getMask() {
        return _mask;
    }

    /**
     * For mask attached to one view
     *
     * @param mask
     */
    public void setMask(Mask mask) {
        _mask = mask;
    }

    public void setMaskFromMaskName(String maskName) {
        if (maskName != null) {
            _mask = MaskManager.instance().get(maskName);
        }
    }

    /**
     * Sets the default controller
     *
     * @param controller the new controller
     */
    public void setDefaultController(ControllerI controller) {
        addController(controller);
    }

    /**
     * Gets the default controller
     *
     * @return the default controller
     */
    public ControllerI getDefaultController() {
        return getController();
    }

    /**
     * Sets the model of the view
     *
     * @param source the source to set into the model
     */
    @Override
    public void setModel(Object source) {
        // Anything that is not a GDModel, null included, is replaced by a new empty GDModel.
        if (source instanceof GDModel) {
            setModel((ModelI) source);
        } else {
            GDModel model = new GDModel();
            setModel(model);
        }
    }

    /**
     * Updates the view with the message sent by the model
     *
     * @param model the observed model
     * @param o the message sent by the model
     */
    @Override
    public void update(Observable model, Object o) {
        // The message is reachable through getModelMessage only while update() runs; it is cleared
        // afterwards.
        _modelMessage = (Message) o;
        update();
        _modelMessage = null;
    }

    protected Message getModelMessage() {
        return _modelMessage;
    }
    
    /**
     * Shows the view on the screen
     */

    @Override
    public void showView() {
        _mask.show();
    }

    /**
     * Hides the view out of the screen
     */

    @Override
    public void hideView() {
        _mask.hide();
    }

    @Override
    protected void updateView() {
    }

    @Override
    protected void connectComponents() {
    }

    @Override
    protected void createSubComponent() {
    }

    /**
     * These hooks do nothing in this view; subclasses override the ones they need.
     */
    @Override
    protected ControllerI createDefaultController() {
        return null;
    }

    @Override
    protected ModelI createModel() {
        return null;
    }

    @Override
    protected Component createSource(Object parent) {
        return null;
    }

    @Override
    protected void registerData() {
    }

    @Override
    protected void registerSubComponents() {
    }

    @Override
    protected void updateComponentFromProperties() {
    }

    @Override
    protected void updatePropertiesFromComponent() {
    }

}
