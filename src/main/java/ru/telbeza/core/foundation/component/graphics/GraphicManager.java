package ru.telbeza.core.foundation.component.graphics;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Менеджер списка графических объектов представления: хранит объекты верхнего уровня, вычисляет
 * их общую область и область отсечения.
 */
public abstract class GraphicManager
{
    /**
     * Режим отрисовки: 0 без сглаживания, 1 со сглаживанием, 2 со сглаживанием и градиентами.
     * Читается из системного свойства planner.graphic.mode при загрузке класса.
     */
    private static final int GRAPHIC_MODE = Integer.getInteger("planner.graphic.mode", 2);

    //{ attribute
    protected GraphicView _view;
    protected double _minx;
    protected double _miny;
    protected double _maxx;
    protected double _maxy;
    protected Rectangle _clip;
    /**
     * Cleared on every add, remove and clear. adjustBounds does not set it.
     */
    protected boolean _computed;

    private final List<Graphic> _graphics = new ArrayList<Graphic>();
    //}

    //{ constructor
    public GraphicManager(GraphicView view)
    {
        _view = view;
    }
    //}

    //{ method
    public List<Graphic> getGraphics()
    {
        return _graphics;
    }

    public void addGraphic(Graphic graphic)
    {
        // Nested graphics reach the manager through this link. removeGraphic leaves it set on the
        // graphic.
        graphic.setGraphicManager(this);
        _graphics.add(graphic);
        _computed = false;
    }

    public void removeGraphic(Graphic graphic)
    {
        _graphics.remove(graphic);
        _computed = false;
    }

    public void clear()
    {
        _graphics.clear();
        _computed = false;
    }

    public int getGraphicMode()
    {
        return GRAPHIC_MODE;
    }

    /**
     * Вычисляет область, занятую всеми объектами (_minx, _miny, _maxx, _maxy); без объектов все
     * границы равны 0.
     */
    protected void adjustBounds()
    {
        boolean first = true;
        _minx = _miny = _maxx = _maxy = 0;
        for (Graphic graphic : _graphics)
        {
            Rectangle r = graphic.getBounds();
            // Null areas are skipped. The first real rectangle seeds all four limits, so 0 never
            // leaks in. For example, one rectangle (10, 20, 30, 40) gives minx 10, miny 20, maxx
            // 40, maxy 60.
            if (r == null)
                continue;
            if (first)
            {
                _minx = r.getMinX();
                _miny = r.getMinY();
                _maxx = r.getMaxX();
                _maxy = r.getMaxY();
                first = false;
            }
            else
            {
                _minx = Math.min(_minx, r.getMinX());
                _miny = Math.min(_miny, r.getMinY());
                _maxx = Math.max(_maxx, r.getMaxX());
                _maxy = Math.max(_maxy, r.getMaxY());
            }
        }
    }

    /**
     * Задаёт область отсечения следующей отрисовки; null её снимает.
     */
    public void clip(Rectangle clip)
    {
        // The rectangle is kept by reference, not copied.
        _clip = clip;
    }

    public void repaintView()
    {
        _view.repaint();
    }
    //}
}
