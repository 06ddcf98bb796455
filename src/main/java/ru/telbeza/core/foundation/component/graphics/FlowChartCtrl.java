/*
 * Turns mouse gestures on a FlowChartCp into edits and signals. mousePressed chooses one drag kind
 * (_drag) from the view's mode and from what lies under the pointer, and records the start point.
 * mouseDragged applies that kind step by step, and mouseReleased finishes it, resets _drag to NONE
 * and sends the closing signal. Screen pixels are divided by the zoom to get model coordinates,
 * and toScreen multiplies them back. Besides handling the mouse, the controller answers mode
 * signals and lets callers read or set the centre of the view and set the selection from outside.
 */
package ru.telbeza.core.foundation.component.graphics;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import ru.telbeza.core.foundation.component.graphics.graphics.ArrowGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.GraphicMarquee;
import ru.telbeza.core.foundation.component.graphics.graphics.LinkGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.model.event.SignalEvent;

/**
 * Контроллер блок-схемы. В режиме выделения: щелчок выделяет, протяжка по выделенным объектам их
 * перемещает, по краю рамки выделения меняет размер, по пустому месту выделяет прямоугольником.
 * В режиме связи протяжка от объекта к объекту создаёт связь, в режиме добавления -
 * прямоугольник новой коробки. Изменения рассылаются сигналами GraphicUIAccessorI.
 */
public class FlowChartCtrl extends GraphicController
{
    /**
     * Drag kinds, kept in _drag from press through drag to release.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int RESIZE = 2;
    private static final int RUBBER = 3;
    private static final int LINK = 4;

    private int _drag = NONE;
    /**
     * Stays false until the first mouseDragged after a press. A press and release without movement
     * therefore sends no START_DRAG_SIGNAL, and a move or resize then sends no STOP_DRAG_SIGNAL
     * either.
     */
    private boolean _dragStarted;
    /**
     * _press is the press point in screen pixels, used for resizing and the rubber band; _last is
     * the previous drag point, used for step-by-step moves.
     */
    private Point _press;
    private Point _last;
    private Graphic _target;
    private int _resizeMode;
    /**
     * Bounds at press time. A resize is always measured from these, so rounding does not build up
     * over many drag events.
     */
    private Rectangle2D _startRect;
    /**
     * Preview link shown while dragging in link mode; it is added to the manager on the first drag
     * and removed on release.
     */
    private LinkGraphic _tempLink;

    public FlowChartCtrl(GraphicView view)
    {
        super(view);
        // Both signals go to the same handler, which tells them apart by name.
        addConnection(this, "modeSignalPerformed", FlowChartBuilderUIAccessorI.SELECTION_MODE_SIGNAL, SignalEvent.class);
        addConnection(this, "modeSignalPerformed", FlowChartBuilderUIAccessorI.LINK_MODE_SIGNAL, SignalEvent.class);
    }

    private FlowChartCp getFlowChart()
    {
        return (FlowChartCp) getView();
    }

    /**
     * Переключает режим по сигналам кнопок построителя схем.
     */
    public void modeSignalPerformed(SignalEvent ev)
    {
        // Any signal other than the link one sets SELECTION_MODE.
        getFlowChart().setMode(FlowChartBuilderUIAccessorI.LINK_MODE_SIGNAL.equals(ev.getName())
                ? FlowChartCp.LINK_MODE : FlowChartCp.SELECTION_MODE);
    }

    //{ view position
    /**
     * @return центр видимой части схемы в координатах модели
     */
    public Point getViewRect()
    {
        Rectangle visible = getFlowChart().getGraphicComponent().getVisibleRect();
        double zoom = getFlowChart().getZoom();
        // For example, a visible centre at (500, 300) with zoom 2 gives the model point (250,
        // 150).
        return new Point((int) (visible.getCenterX() / zoom), (int) (visible.getCenterY() / zoom));
    }

    /**
     * Прокручивает схему так, чтобы точка модели (x, y) оказалась в центре видимой части.
     */
    public void setViewRect(int x, int y)
    {
        JComponent c = getFlowChart().getGraphicComponent();
        Rectangle visible = c.getVisibleRect();
        double zoom = getFlowChart().getZoom();
        // Asks for a rectangle the size of the visible area, with the model point scaled to screen
        // in its middle.
        c.scrollRectToVisible(new Rectangle((int) (x * zoom) - visible.width / 2,
                (int) (y * zoom) - visible.height / 2, visible.width, visible.height));
    }

    /**
     * Выделяет только объект с данными по имени name, а если его нет - объект в точке модели
     * (x, y). Сигнал выделения не рассылается: выделение задано извне.
     */
    public void handleSelection(int x, int y, String name)
    {
        FlowChartCp view = getFlowChart();
        Graphic graphic = view.getGraphic(x, y, name);
        if (graphic == null)
            graphic = view.getGraphic((int) (x * view.getZoom()), (int) (y * view.getZoom()));
        // Deselection happens even when nothing is found, so a failed lookup clears the selection.
        view.deselectAll();
        if (graphic != null)
            view.select(graphic);
        view.repaint();
    }

    /**
     * Прокручивает схему к последнему выделенному объекту, если он виден не целиком.
     */
    public void scrollViewIfSelectionIsOutOfView()
    {
        Graphic last = getFlowChart().getLastSelection();
        if (last == null)
            return;
        JComponent c = getFlowChart().getGraphicComponent();
        // Bounds are in model units, so they are scaled before being compared with the visible
        // rectangle, which is in pixels.
        Rectangle bounds = toScreen(last.getBounds());
        if (!c.getVisibleRect().contains(bounds))
            c.scrollRectToVisible(bounds);
    }
    //}

    //{ mouse
    private Rectangle toScreen(Rectangle r)
    {
        double zoom = getFlowChart().getZoom();
        // For example, at zoom 2 the model rectangle (10, 20, 30, 40) becomes (20, 40, 60, 80).
        return new Rectangle((int) (r.x * zoom), (int) (r.y * zoom), (int) (r.width * zoom), (int) (r.height * zoom));
    }

    /**
     * @return выделенный объект, за край рамки которого взята точка модели, или null
     */
    private Graphic findResizeTarget(int x, int y)
    {
        for (Graphic g : getFlowChart().getSelections())
        {
            GraphicMarquee marquee = g.getSelector();
            // Skips objects without a selector, objects that cannot be resized, and arrows.
            if (marquee == null || !g.isResizable() || g instanceof ArrowGraphic)
                continue;
            // The marquee is moved to the object's origin so that select can test model
            // coordinates; the first selected object that is hit wins.
            marquee.setTransform(AffineTransform.getTranslateInstance(g.getBounds().x, g.getBounds().y));
            if (marquee.select(x, y))
                return g;
        }
        return null;
    }

    private boolean handlePopup(MouseEvent e)
    {
        // Popup triggers can come on press or on release depending on the platform, so both
        // handlers call this.
        if (!e.isPopupTrigger())
            return false;
        FlowChartCp view = getFlowChart();
        Graphic graphic = view.getGraphic(e.getX(), e.getY());
        // A popup over an unselected object first makes it the only selection, so the menu acts on
        // it; over an already selected object the selection is kept.
        if (graphic != null && !graphic.isSelected())
        {
            view.deselectAll();
            view.select(graphic);
            send(GraphicUIAccessorI.CHANGE_SELECTION_SIGNAL, view.getSelections());
            view.repaint();
        }
        send(GraphicUIAccessorI.POPUP_SIGNAL, e);
        return true;
    }

    protected void mousePressed(MouseEvent e)
    {
        FlowChartCp view = getFlowChart();
        view.getGraphicComponent().requestFocusInWindow();
        // Reset before the early return, so a popup or a non-left press leaves no drag for
        // mouseDragged to act on.
        _drag = NONE;
        _dragStarted = false;
        if (handlePopup(e) || !SwingUtilities.isLeftMouseButton(e))
            return;
        _press = e.getPoint();
        _last = e.getPoint();
        double zoom = view.getZoom();
        // Model coordinates: at zoom 2, a press at (100, 60) becomes (50, 30).
        int mx = (int) (e.getX() / zoom);
        int my = (int) (e.getY() / zoom);
        switch (view.getMode())
        {
        case FlowChartCp.LINK_MODE:
            _target = view.getGraphic(e.getX(), e.getY());
            // A link can start only from a non-arrow object; otherwise _drag stays NONE and the
            // drag is ignored.
            if (_target != null && !(_target instanceof ArrowGraphic))
                _drag = LINK;
            break;
        case FlowChartCp.ADD_BOX_MODE:
            startRubber(e.getPoint());
            break;
        default:
            // A resize handle takes precedence over selecting the object under the pointer.
            _target = findResizeTarget(mx, my);
            if (_target != null)
            {
                _drag = RESIZE;
                _resizeMode = _target.getSelector().getResizeMode();
                _startRect = new Rectangle2D.Double(_target._x, _target._y, _target._width, _target._height);
                break;
            }
            _target = handleClickSelection(e);
            // Empty space without Ctrl starts a rubber band, and a selected object without Ctrl
            // starts a move. With Ctrl held, nothing is dragged.
            if (_target == null && !e.isControlDown())
                startRubber(e.getPoint());
            else if (_target != null && _target.isSelected() && !e.isControlDown())
                _drag = MOVE;
        }
    }

    private void startRubber(Point p)
    {
        _drag = RUBBER;
        RectangleGraphic rect = new RectangleGraphic(p.x, p.y, 0, 0);
        Style style = new Style();
        style.setFgColor(Color.GRAY);
        style.setLineStyle(2001);
        rect.setStyle(style);
        // Stored on the view: mouseDragged reshapes it and mouseReleased clears it.
        getFlowChart()._selectionRectangle = rect;
    }

    protected void mouseDragged(MouseEvent e)
    {
        if (_drag == NONE)
            return;
        FlowChartCp view = getFlowChart();
        if (!_dragStarted)
        {
            _dragStarted = true;
            // Sent once per gesture, on the first movement, with the current selection.
            send(GraphicUIAccessorI.START_DRAG_SIGNAL, view.getSelections());
        }
        double zoom = view.getZoom();
        switch (_drag)
        {
        case MOVE:
            // Step since the last event, in model units; at zoom 2, a 10-pixel move is 5 units.
            List<Graphic> moved = moveSelection((e.getX() - _last.x) / zoom, (e.getY() - _last.y) / zoom);
            view.updateLinks();
            send(GraphicUIAccessorI.GRAPHIC_MOVED_SIGNAL, moved);
            break;
        case RESIZE:
            // Uses the total offset from the press rather than the last step, applied to
            // _startRect.
            resize(_target, _resizeMode, _startRect, (e.getX() - _press.x) / zoom, (e.getY() - _press.y) / zoom);
            view.updateLinks();
            send(GraphicUIAccessorI.GRAPHIC_RESIZED_SIGNAL, _target);
            break;
        case RUBBER:
            // Spans the press point and the current point in screen pixels, so dragging up or left
            // still gives a positive width and height.
            Rectangle r = new Rectangle(_press);
            r.add(e.getPoint());
            view._selectionRectangle.setRectangle(r);
            break;
        case LINK:
            if (_tempLink == null)
            {
                _tempLink = new LinkGraphic(null, null, null);
                view.getGraphicManager().addGraphic(_tempLink);
            }
            Rectangle b = _target.getBounds();
            // Runs from the centre of the start object, in model units, to the pointer converted
            // to model units.
            _tempLink.setCoordinates((int) b.getCenterX(), (int) b.getCenterY(), (int) (e.getX() / zoom), (int) (e.getY() / zoom));
            break;
        }
        // Updated after the step so the next MOVE applies only the new distance.
        _last = e.getPoint();
        view.repaint();
    }

    /**
     * Сдвигает выделенные перемещаемые объекты (кроме связей); координаты не становятся
     * отрицательными.
     *
     * @return перемещённые объекты
     */
    private List<Graphic> moveSelection(double dx, double dy)
    {
        List<Graphic> moved = new ArrayList<Graphic>();
        for (Graphic g : getFlowChart().getSelections())
        {
            if (!g.isMovable() || g instanceof ArrowGraphic)
                continue;
            // Each object is clamped at 0 on its own, so near the top-left edge some objects stop
            // while others keep moving, and their relative positions can change.
            g.setX(Math.max(0.0, g.getX() + dx));
            g.setY(Math.max(0.0, g.getY() + dy));
            moved.add(g);
        }
        return moved;
    }

    /**
     * Изменяет размер объекта от исходного прямоугольника start на смещение (dx, dy) края или
     * угла, заданного режимом GraphicMarquee; размер не меньше минимального объекта, а при
     * сжатии с запада или севера противоположный край остаётся на месте.
     */
    static void resize(Graphic g, int mode, Rectangle2D start, double dx, double dy)
    {
        double x = start.getX();
        double y = start.getY();
        double w = start.getWidth();
        double h = start.getHeight();
        // Modes 5 to 8 each count as two sides, as listed here; for example, mode 8 sets east and
        // north.
        boolean west = mode == GraphicMarquee.WEST_RESIZE_MODE || mode == 6 || mode == 7;
        boolean east = mode == GraphicMarquee.EAST_RESIZE_MODE || mode == 5 || mode == 8;
        boolean north = mode == GraphicMarquee.NORTH_RESIZE_MODE || mode == 7 || mode == 8;
        boolean south = mode == GraphicMarquee.SOUTH_RESIZE_MODE || mode == 5 || mode == 6;
        double minW = g.getMinimumSize() == null ? 0 : g.getMinimumSize().width;
        double minH = g.getMinimumSize() == null ? 0 : g.getMinimumSize().height;
        // East and south change only the size, never the position.
        if (east)
            w = Math.max(minW, w + dx);
        if (south)
            h = Math.max(minH, h + dy);
        if (west)
        {
            // For example, x 100, w 80, minimum 20 and dx 70 give nw = max(20, 10) = 20, so x
            // becomes 160 and the east edge stays at 180.
            double nw = Math.max(minW, w - dx);
            x = x + w - nw;
            w = nw;
        }
        if (north)
        {
            double nh = Math.max(minH, h - dy);
            y = y + h - nh;
            h = nh;
        }
        // Sets both the double fields and the integer bounds; the bounds truncate the doubles.
        g._x = x;
        g._y = y;
        g._width = w;
        g._height = h;
        g.setBounds(new Rectangle((int) x, (int) y, (int) w, (int) h));
    }

    protected void mouseReleased(MouseEvent e)
    {
        if (handlePopup(e))
            return;
        FlowChartCp view = getFlowChart();
        // Copied first because _drag is reset before the cases run.
        int drag = _drag;
        _drag = NONE;
        switch (drag)
        {
        case MOVE:
            if (_dragStarted)
                send(GraphicUIAccessorI.STOP_DRAG_SIGNAL, new ArrayList<Graphic>(view.getSelections()));
            break;
        case RESIZE:
            if (_dragStarted)
            {
                _target.update();
                view.updateLinks();
                List<Graphic> resized = new ArrayList<Graphic>();
                resized.add(_target);
                send(GraphicUIAccessorI.STOP_DRAG_SIGNAL, resized);
            }
            break;
        case RUBBER:
            if (view.getMode() == FlowChartCp.ADD_BOX_MODE)
                send(GraphicUIAccessorI.STOP_DRAG_SIGNAL, null);
            else
                selectInRectangle(view._selectionRectangle.getBounds());
            view._selectionRectangle = null;
            break;
        case LINK:
            if (_tempLink != null)
            {
                // Removes the preview before looking for the end object.
                view.getGraphicManager().removeGraphic(_tempLink);
                _tempLink = null;
            }
            Graphic end = view.getGraphic(e.getX(), e.getY());
            // A new LinkGraphic is sent only when the release lands on a different non-arrow
            // object; this method does not add it to the chart.
            if (end != null && end != _target && !(end instanceof ArrowGraphic))
                send(GraphicUIAccessorI.STOP_DRAG_SIGNAL, new LinkGraphic(_target, end, null));
            break;
        default:
            // A release with no drag in progress returns without repainting.
            return;
        }
        view.repaint();
    }

    /**
     * Выделяет объекты, целиком лежащие в экранном прямоугольнике, и рассылает сигнал выделения.
     */
    private void selectInRectangle(Rectangle screenRect)
    {
        FlowChartCp view = getFlowChart();
        for (Graphic g : view.getGraphicManager().getGraphics())
        {
            // Only objects lying wholly inside the rectangle count. Nothing is deselected first,
            // so earlier selections are kept.
            if (g.getBounds() != null && screenRect.contains(toScreen(g.getBounds())))
                view.select(g);
        }
        send(GraphicUIAccessorI.CHANGE_SELECTION_SIGNAL, view.getSelections());
    }

    protected void mouseMoved(MouseEvent e)
    {
        FlowChartCp view = getFlowChart();
        double zoom = view.getZoom();
        Cursor cursor = Cursor.getDefaultCursor();
        // Resize cursors appear only in selection mode; elsewhere, and away from resize handles,
        // the default cursor is set.
        if (view.getMode() == FlowChartCp.SELECTION_MODE)
        {
            Graphic g = findResizeTarget((int) (e.getX() / zoom), (int) (e.getY() / zoom));
            if (g != null)
                cursor = Cursor.getPredefinedCursor(g.getSelector().getCursor());
        }
        view.getGraphicComponent().setCursor(cursor);
    }
    //}
}
