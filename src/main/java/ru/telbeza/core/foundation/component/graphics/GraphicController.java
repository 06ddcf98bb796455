/*
 * Turns left-button presses on the view's graphic component into selection changes and left double
 * clicks into opening an editor, and passes cursor entry, exit and motion to the view only when
 * its _showCursor or _showCoordinates flag is set. start attaches one adapter as both mouse and
 * motion listener, and stop detaches it, so the view reacts to the mouse only while the controller
 * runs. Every selection press ends by sending CHANGE_SELECTION_SIGNAL with the view's selection
 * list.
 */
package ru.telbeza.core.foundation.component.graphics;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import ru.telbeza.core.foundation.controller.Controller;

/**
 * Контроллер графического представления: выделение щелчком (с Ctrl - добавление и снятие),
 * открытие редактора двойным щелчком. Слушатели мыши подключаются к графическому компоненту на
 * время активности контроллера.
 */
public class GraphicController extends Controller
{
    /**
     * Each event goes to the controller's protected method of the same name, so a subclass changes
     * the handling by overriding those methods.
     */
    private final MouseInputAdapter _mouseListener = new MouseInputAdapter()
    {
        public void mousePressed(MouseEvent e) { GraphicController.this.mousePressed(e); }
        public void mouseReleased(MouseEvent e) { GraphicController.this.mouseReleased(e); }
        public void mouseClicked(MouseEvent e) { GraphicController.this.mouseClicked(e); }
        public void mouseDragged(MouseEvent e) { GraphicController.this.mouseDragged(e); }
        public void mouseMoved(MouseEvent e) { GraphicController.this.mouseMoved(e); }
        public void mouseEntered(MouseEvent e) { if (getGraphicView()._showCursor) getGraphicView().initCursor(); }
        public void mouseExited(MouseEvent e) { if (getGraphicView()._showCursor) getGraphicView().stopCursor(); }
    };
    /**
     * Component currently listened to, or null while detached; stop removes the listeners from
     * this component even if getGraphicComponent now returns a different one.
     */
    private JComponent _listened;

    public GraphicController(GraphicView view)
    {
        super(view);
    }

    public GraphicView getGraphicView()
    {
        return (GraphicView) getView();
    }

    protected void initActions()
    {
    }

    public boolean start()
    {
        super.start();
        JComponent c = getGraphicView().getGraphicComponent();
        // The null check on _listened keeps a second start from adding the listener twice; a null
        // component attaches nothing, yet start still returns true.
        if (c != null && _listened == null)
        {
            _listened = c;
            c.addMouseListener(_mouseListener);
            c.addMouseMotionListener(_mouseListener);
        }
        return true;
    }

    public boolean stop()
    {
        if (_listened != null)
        {
            _listened.removeMouseListener(_mouseListener);
            _listened.removeMouseMotionListener(_mouseListener);
            _listened = null;
        }
        return super.stop();
    }

    /**
     * Выделение по щелчку: без Ctrl объект под курсором становится единственным выделенным (если
     * он ещё не выделен), с Ctrl его выделение переключается; щелчок мимо объектов снимает
     * выделение. Рассылается CHANGE_SELECTION_SIGNAL со списком выделенных объектов.
     *
     * @return объект под курсором или null
     */
    protected Graphic handleClickSelection(MouseEvent e)
    {
        GraphicView view = getGraphicView();
        Graphic graphic = view.getGraphic(e.getX(), e.getY());
        if (graphic == null)
        {
            // With Ctrl held, a click on empty space leaves the selection as it is.
            if (!e.isControlDown())
                view.deselectAll();
        }
        else if (e.isControlDown())
        {
            if (graphic.isSelected())
                view.deselect(graphic);
            else
                view.select(graphic);
        }
        else if (!graphic.isSelected())
        {
            view.deselectAll();
            view.select(graphic);
        }
        else
        {
            // A plain click on an already selected object keeps the others selected and only moves
            // it to the end of the list, making it the last selection.
            view.select(graphic);
        }
        // Sent on every left press, even when the selection did not change.
        send(GraphicUIAccessorI.CHANGE_SELECTION_SIGNAL, view.getSelections());
        view.repaint();
        return graphic;
    }

    protected void mousePressed(MouseEvent e)
    {
        // Selection happens on press, so by the time mouseClicked sees a double click, its two
        // presses have already selected the object.
        if (SwingUtilities.isLeftMouseButton(e))
            handleClickSelection(e);
    }

    protected void mouseReleased(MouseEvent e)
    {
    }

    protected void mouseClicked(MouseEvent e)
    {
        // Only a count of exactly 2 opens the editor, so a third quick click does not reopen it;
        // openEditor returns false for an empty spot.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
            getGraphicView().openEditor(getGraphicView().getGraphic(e.getX(), e.getY()));
    }

    protected void mouseDragged(MouseEvent e)
    {
    }

    /**
     * Передаёт точку представлению, если оно показывает координаты курсора.
     */
    protected void mouseMoved(MouseEvent e)
    {
        if (getGraphicView()._showCoordinates)
            getGraphicView().setCoordinates(e.getX(), e.getY());
    }
}
