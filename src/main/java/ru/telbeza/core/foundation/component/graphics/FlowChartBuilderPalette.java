/*
 * Shows the graphics a user can drag onto the builder canvas, stacked in one column. A mouse press
 * over the palette installs a GraphicTransferHandler only when a graphic is selected.
 * DragMouseAdapter, added second, starts a COPY drag only if a handler is present at that point.
 * Releasing the button or leaving the component removes the handler, so plain clicks elsewhere do
 * not start a transfer.
 */
package ru.telbeza.core.foundation.component.graphics;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import ru.telbeza.core.foundation.component.graphics.java2D.J2DGraphicView;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

public class FlowChartBuilderPalette extends J2DGraphicView {
    DragMouseAdapter _listener = new DragMouseAdapter();
    public FlowChartBuilderPalette(Container parent, DropImporterI<String> dropHandler){
        // Gets no container from super; FlowChartBuilder adds this component to its own layout.
        super((Container) null, dropHandler);
        getGraphicComponent().setBackground(Color.WHITE);
        // a transfer handler is present only while a selected graphic is being pressed
        getGraphicComponent().addMouseListener(new MouseAdapter(){
            public void mousePressed(MouseEvent e) {
                if (getLastSelection() != null) {
                    getGraphicComponent().setTransferHandler(new GraphicTransferHandler(dropHandler_));
                }
            }
            public void mouseReleased(MouseEvent e) {
                getGraphicComponent().setTransferHandler(null);
            }
            public void mouseExited(MouseEvent e){
                getGraphicComponent().setTransferHandler(null);
            }
        });
        getGraphicComponent().addMouseListener(_listener);
        // Replaces the default layout so added graphics are stacked vertically and locked in
        // place.
        setGraphicLayout(new PaletteLayout());
    }

    protected void initView() {
        super.initView();
        getGraphicComponent().repaint();
    }
    public void updateView(){
        super.updateView();
        getGraphicComponent().repaint();
    }
    public void draw(Graphics g){
        super.draw(g);
    }
    /**
     * Also repaints the Swing component so the palette redraws on screen, not only in the view
     * model.
     */
    public void repaint(){
        super.repaint();
        getGraphicComponent().repaint();
    }

    /**
     * COPY action means the drag source is not asked to remove its data, so the palette keeps its
     * graphic after the drop.
     */
    public class DragMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            JComponent c = (JComponent)e.getSource();
        	TransferHandler handler = c.getTransferHandler();
            if (handler != null)
                handler.exportAsDrag(c, e, TransferHandler.COPY);
        }
    }

    /**
     * Each added graphic is laid out in the order added, 10 pixels from the left, and is made
     * neither movable nor resizable.
     */
    public class PaletteLayout implements GraphicLayoutI{
        private List _graphics = new ArrayList();
        public void addGraphic(Graphic graphic){
            _graphics.add(graphic);
        }
        /**
         * Each item moves down by one and a half times its own height using integer division. For
         * example, heights 40 and 20 with widths 60 and 80 give y=10 and y=70 and a final height
         * of 100, so the size is 100 by 100. An empty list gives 20 by 20.
         */
        public void doLayout(){
            Rectangle r = new Rectangle();
            int width = 0;
            int height = 20;

            r.setBounds(10, 10, 0, 0);
            for(Iterator i = _graphics.iterator(); i.hasNext(); ){
                Graphic graphic = (Graphic)i.next();
                graphic.setMovable(false);
                graphic.setResizable(false);
                r.width = (int)graphic._width;
                r.height = (int)graphic._height;
                width = (int)Math.max(width, graphic._width);
                height = r.y + r.height + 10;
                graphic.setX(r.x);
                graphic.setY(r.y);
                r.translate(0, r.height*3/2);
            }

            // Width adds a 10-pixel margin each side; height reaches the bottom of the last item
            // plus a 10-pixel margin.
            Dimension size = new Dimension(width+20, height);
            getGraphicComponent().setSize(size);
            getGraphicComponent().setMinimumSize(size);
            getGraphicComponent().setPreferredSize(size);
            // Revalidates the parent so the surrounding scroll pane and layout use the new
            // preferred size.
            getGraphicComponent().getParent().validate();
        }
        public void clear(){
            _graphics.clear();
        }
    }

}
