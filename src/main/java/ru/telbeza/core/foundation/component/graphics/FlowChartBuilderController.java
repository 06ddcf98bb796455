/*
 * Links the builder's two toolbar buttons to the select and link modes. Each mode method marks its
 * own button with a lowered bevel and the other with a gray line border, then sends
 * SELECTION_MODE_SIGNAL or LINK_MODE_SIGNAL with no payload.
 */
package ru.telbeza.core.foundation.component.graphics;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;

public class FlowChartBuilderController extends FlowChartCtrl{
    public FlowChartBuilderController(GraphicView view){
        super(view);
    }
    /**
     * The view is cast to FlowChartBuilder, so this controller only works with that view; the
     * select button starts lowered, showing selection as the initial mode.
     */
    protected void initActions() {
        addTargetAction(this, "select", ((FlowChartBuilder)getView()).getSelectButton(), ActionEvent.class);
        addTargetAction(this, "link", ((FlowChartBuilder)getView()).getLinkButton(), ActionEvent.class);
        ((FlowChartBuilder)getView()).getSelectButton().setBorder(new BevelBorder(BevelBorder.LOWERED));
    }

    /**
     * Clears the link button's selected state but does not set the select button's.
     */
    public void select(ActionEvent e){
        ((FlowChartBuilder)getView()).getLinkButton().setSelected(false);
        ((FlowChartBuilder)getView()).getLinkButton().setBorder(new LineBorder(Color.gray));
        ((FlowChartBuilder)getView()).getSelectButton().setBorder(new BevelBorder(BevelBorder.LOWERED));
        send(FlowChartBuilderUIAccessor.SELECTION_MODE_SIGNAL, null);
    }
    /**
     * Sets the link button selected and clears the select button before swapping borders.
     */
    public void link(ActionEvent e){
        ((FlowChartBuilder)getView()).getSelectButton().setSelected(false);
        ((FlowChartBuilder)getView()).getLinkButton().setSelected(true);
        ((FlowChartBuilder)getView()).getSelectButton().setBorder(new LineBorder(Color.gray));
        ((FlowChartBuilder)getView()).getLinkButton().setBorder(new BevelBorder(BevelBorder.LOWERED));
        send(FlowChartBuilderUIAccessor.LINK_MODE_SIGNAL, null);
    }
}
