/*
 * Shows its source when started and hides it when stopped, but only when the source is an AWT
 * Component. The data hooks do nothing, and createModel and createSource return null.
 */
package ru.telbeza.core.foundation.view;

import java.awt.Component;
import java.awt.Container;

import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;

public class GuiView<swingComponent> extends GView<swingComponent> {

    Container parent_;
    public GuiView(ModelI model_, GComponent parent)
    {
        super(model_, parent);
    }
    
    public GuiView(swingComponent device) {
        super(device);
    }

    @Override
    public boolean start() {
        super.start();
        // getSource calls createSource, which returns null here. So only a source passed to the
        // constructor or to setSource is ever shown.
        if(this.getSource()!=null&&this.getSource() instanceof Component) {
            ((Component)this.getSource()).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean stop() {
        super.stop();
        if(this.getSource()!=null&&this.getSource() instanceof Component) {
            ((Component)this.getSource()).setVisible(false);
        }
        return true;
    }

    public ModelI createModel() {
        // do nothing
        return null;
    }

    public void initDeviceFromData() {
        // do nothing
    }

    public void updateDataFromDevice() {
        // do nothing
    }

    public void updateDeviceFromData() {
        // do nothing
    }

    @Override
    protected swingComponent createSource(Object properties_) {
        return null;
    }
    
    public Container getParent() {
        return parent_;
    }

}
