/*
 * Base controller that keeps named child controllers and routes action events to them:
 * addActivator links a component's name to a child's name, and onActivate activates whichever
 * child is linked to the component that fired. It also holds an optional mask and the project data
 * model fetched from the context at construction. stop passivates every registered child and
 * detaches the controller's view from its GedeonModel, which may then close itself.
 */
package ru.telbeza.planner.component.common;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.view.ViewI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.generic.GDController;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

public abstract class GedeonController extends GDController
{
    private Mask                mask_;

    /**
     * Both maps are created lazily on first use; _activators maps component names to keys of
     * _controllers.
     */
    private Map<String, GDController>       _controllers                   = null;
    private Map<String, String>             _activators                    = null;
    
    private ProjectData _projectData;
    
    public void finalize(){
        _controllers.clear();
    }

    /**
     * Leaves the mask unset; call setMask before relying on getMask or getMaskName.
     */
    public GedeonController(GDContext ctx)
    {
        super(ctx);
        this._projectData = (ProjectData)ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
        
    }

    public GedeonController(GDContext ctx, String maskName)
    {
        super(ctx);
        mask_ = MaskManager.instance().get(maskName);
        
        this._projectData = (ProjectData)ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
    }
    
    /**
     * Registering a second controller under the same name replaces the first.
     */
    protected void registerController(String name, GDController controller)
    {
        if (_controllers == null)
        {
            _controllers = new HashMap<String, GDController>();
        }
        _controllers.put(name, controller);
    }
     
    /**
     * Records the component-to-controller link and wires the named component in the given mask so
     * its ActionListener events call onActivate.
     */
    public void addActivator(String mask, String componentName, String controllerName)
    {
        if (_activators == null)
        {
            _activators = new HashMap<String, String>();
        }
        _activators.put(componentName, controllerName);
        addTargetAction(mask, componentName, ActionListener.class, "onActivate");
    }
    
    /**
     * Only the links are cleared; events wired by addActivator still reach onActivate, which then
     * finds no controller name and does nothing.
     */
    public void removeActivators()
    {
        if (_activators != null)
        {
            _activators.clear();
        }
    }
    
    protected GDController getController(String name)
    {
        return _controllers.get(name);
    }
    
    /**
     * Names with no registered controller are ignored.
     */
    protected void activateController(String name, Message message)
    {
        GDController controller = getController(name);
        if (controller != null)
        {
            controller.activate(message);
        }
    }
    
    protected void passivateController(String name)
    {
        GDController controller = getController(name);
        if (controller != null)
        {
            controller.passivate();
        }
    }
    
    public void onActivate(Message message)
    {
        if (_activators != null)
        {
            // The message's user data must be an ActionEvent whose source is an AWT Component;
            // e.g. a button named "plan" linked to "PLAN" activates the controller registered as
            // "PLAN" with this same message.
            String componentName = ((Component) ((ActionEvent) message.getUserData()).getSource()).getName();

            String controllerName = _activators.get(componentName);

            if (controllerName != null)
            {
                activateController(controllerName, message);
            }
        }
    }
    
    public boolean stop(){
        if (_controllers != null){
            for (Controller controller : _controllers.values()){
                controller.passivate();
            }
        }
        // Removing the view from its GedeonModel lets that model close once no views remain.
        ViewI v = super.getView();
        if (v instanceof GDComponent){
            Model m = (Model)(((GDComponent)v).getModel());
            if (m instanceof GedeonModel){
                ((GedeonModel)m).removeView((GDComponent)v);
            }
        }
        return true;
    }
    
    public Mask getMask()
    {
        return mask_;
    }
    
    public void setMask(Mask mask)
    {
        mask_ = mask;
    }
    
    public String getMaskName()
    {
        return mask_.getName();
    }
    
    protected ProjectData getProjectData(){
        return this._projectData;
    }
}
