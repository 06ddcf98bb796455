/*
 * Builds a flow-chart editor from one panel that it adds to the given parent, with a scrollable
 * canvas in the centre, a palette of graphics on the east side and a toolbar with select and link
 * buttons on the north. A drag from the palette that ends on the canvas reaches
 * BuilderDropImporter. The importer takes the palette's last selected graphic and passes it to
 * onDrop. onDrop places the graphic at the mouse position, sends it through the controller as
 * DROP_SIGNAL and refreshes the view.
 */
package ru.telbeza.core.foundation.component.graphics;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import ru.telbeza.core.foundation.component.graphics.java2D.GraphicPanel;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

public class FlowChartBuilder extends FlowChartCp {
    protected FlowChartBuilderPalette _palette;
    private JButton _selectButton;
    private JButton _linkButton;

    /**
     * Passes no drop handler to super; initComponent installs a BuilderDropImporter as
     * dropHandler_ instead.
     */
    public FlowChartBuilder(GraphicPanel parent) {
        super(parent, null ) ;

    }

    public FlowChartBuilder(Container parent){
        super(parent, null);
    }

    public JButton getSelectButton(){
        return _selectButton;
    }
    public JButton getLinkButton(){
        return _linkButton;
    }

    /**
     * The parent argument is not used as the canvas: a fresh GraphicPanel is handed to super and
     * later wrapped in a scroll pane inside the panel that is added to parent.
     */
    protected void initComponent(Container parent, DropImporterI<String> dropHandler){
        GraphicPanel p = new GraphicPanel("");
        p.setBorder(BorderFactory.createEmptyBorder());
        super.initComponent(p, dropHandler);

        // Set after super.initComponent so the canvas transfer handler and the palette below share
        // this importer rather than the one passed in.
        dropHandler_ = new BuilderDropImporter();
        getGraphicComponent().setTransferHandler(new GraphicTransferHandler(dropHandler_));
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder());
        // The palette gets the same importer, so a drag started there and dropped on the canvas
        // runs BuilderDropImporter.importData.
        _palette = new FlowChartBuilderPalette(panel, dropHandler_);
        JScrollPane spane = new JScrollPane();
        spane.setViewportView(p);
        spane.setBorder(BorderFactory.createEmptyBorder());
        panel.add(spane, BorderLayout.CENTER);
        panel.add(_palette.getGraphicComponent(), BorderLayout.EAST);

        JToolBar toolbar = new JToolBar();
        _selectButton = new JButton(new ImageIcon(FlowChartBuilder.class.getResource("resources/arrow.gif")));
        _linkButton = new JButton(new ImageIcon(FlowChartBuilder.class.getResource("resources/link.gif")));
        toolbar.add(_selectButton);
        toolbar.add(_linkButton);
        panel.add(toolbar, BorderLayout.NORTH);

        parent.add(panel);
        panel.validate();
        // Built last, once the palette, buttons and canvas exist.
        _accessor = new FlowChartBuilderUIAccessor(this);
    }

    /**
     * The controller is given this view both through its constructor and through setView.
     */
    protected ControllerI createDefaultController (){
        FlowChartBuilderController ctrl = new FlowChartBuilderController(this);
        ctrl.setView(this);
        return ctrl;
    }
    public FlowChartBuilderPalette getPalette(){
        return _palette;
    }
    /**
     * The palette is made visible and repainted before the canvas view initialises; updateView
     * does the same after the canvas update.
     */
    public void initView(){
        _palette.setVisible(true);
        _palette.repaint();
        super.initView();
    }
    public void updateView(){
        super.updateView();
        _palette.setVisible(true);
        _palette.repaint();
    }

    /**
     * The mouse position is relative to the canvas component and is copied into the graphic before
     * the signal, so DROP_SIGNAL listeners receive an already placed graphic.
     */
    public void onDrop(Graphic graphic){
        Point p = getGraphicComponent().getMousePosition();
        graphic.setX(p.getX());
        graphic.setY(p.getY());
        ((Controller)getController()).send(FlowChartBuilderUIAccessorI.DROP_SIGNAL, graphic);

        updateView();
    }

    /**
     * The dropped string is ignored; only the palette's selection decides what gets placed.
     */
    public class BuilderDropImporter implements DropImporterI<String>{
        private Point p_;
        public void importData(String dataString){
            // the dropped graphic is the one last selected in the palette
            Graphic graphic = _palette.getLastSelection();
            onDrop(graphic);
        }
        /**
         * Returns whatever setDropPoint stored; importData places graphics by the mouse position,
         * not by this point.
         */
        public Point getDropPoint(){
            return p_;
        }
        public void setDropPoint(Point p){
            p_=p;
        }
    }
}
