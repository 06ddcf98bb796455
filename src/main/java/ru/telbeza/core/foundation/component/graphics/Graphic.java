package ru.telbeza.core.foundation.component.graphics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.foundation.component.graphics.graphics.GraphicMarquee;

/**
 * Графический объект. Координаты задаются в системе родителя (для объектов верхнего уровня - в
 * системе представления без масштаба); вложенные объекты рисуются со сдвигом на положение родителя.
 * Область (bounds) хранится отдельно от полей размера: контейнер может занимать больше места, чем
 * его собственная высота.
 */
public abstract class Graphic
{
    /** Шрифт по умолчанию для текстов графических объектов. */
    static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 10);

    //{ attribute
    public double _x;
    public double _y;
    public double _width;
    public double _height;
    /**
     * Only set from outside; nothing in this class reads it.
     */
    public double _calculatedHeight;
    public Font font = DEFAULT_FONT;

    /**
     * Kept apart from _x, _y, _width and _height. setX and setY move only its origin, setHeight
     * changes only its height, and update() rebuilds it from all four fields.
     */
    private Rectangle _bounds = new Rectangle();
    private Dimension _minimumSize = new Dimension(0, 0);
    private final List<Graphic> _graphics = new ArrayList<Graphic>();
    private Graphic _parent;
    private GraphicManager _manager;
    private Style _style;
    private Object _userData;
    private AffineTransform _transform;
    private boolean _selected;
    private GraphicMarquee _selector;
    private boolean _isBox;
    private boolean _movable = true;
    private boolean _resizable = true;
    //}

    //{ geometry
    public double getX() { return _x; }

    public double getY() { return _y; }

    public double getWidth() { return _width; }

    public double getHeight() { return _height; }

    /**
     * Перемещение по горизонтали: область сдвигается вместе с объектом.
     */
    public void setX(double x)
    {
        _x = x;
        // The cast truncates toward zero: 3.7 gives 3 and -0.5 gives 0.
        _bounds.x = (int) x;
    }

    public void setY(double y)
    {
        _y = y;
        _bounds.y = (int) y;
    }

    public void setHeight(double height)
    {
        _height = height;
        _bounds.height = (int) height;
        updateSelector();
    }

    public double getCalculatedHeight() { return _calculatedHeight; }

    public void setCalculatedHeight(double height) { _calculatedHeight = height; }

    public Rectangle getBounds() { return _bounds; }

    /**
     * Задаёт занимаемую область; поля положения и размера не меняются.
     */
    public void setBounds(Rectangle bounds)
    {
        // The rectangle is held by reference, so later changes the caller makes to it move this
        // object's area too.
        _bounds = bounds;
        updateSelector();
    }

    public Dimension getMinimumSize() { return _minimumSize; }

    public void setMinimumSize(Dimension size) { _minimumSize = size; }

    /**
     * Перестраивает объект после изменения его полей. По умолчанию область приводится к полям.
     */
    public void update()
    {
        // Width and height are truncated like the position: 10.9 becomes 10.
        setBounds(new Rectangle((int) _x, (int) _y, (int) _width, (int) _height));
    }

    /**
     * Вероятность выбора объекта точкой (x, y) в системе его родителя: 0 вне области, иначе тем
     * больше, чем меньше объект, так что из вложенных друг в друга объектов выбирается меньший.
     * Коробка (box) получает половину, чтобы объекты внутри неё выбирались первыми.
     */
    public double getSelectionPotential(int x, int y)
    {
        Rectangle r = getBounds();
        if (r == null || !r.contains(x, y))
            return 0.0;
        // Worked example: a 100x100 area gives 1/(1+1) = 0.5 and a 10x10 one gives 1/1.01, about
        // 0.99, so the smaller one wins. A box of 100x100 gets 0.25. The result never exceeds 1.
        double potential = 1.0 / (1.0 + (double) r.width * r.height / 10000.0);
        return _isBox ? potential / 2.0 : potential;
    }
    //}

    //{ tree
    public void addGraphic(Graphic graphic)
    {
        // The previous parent's list is left unchanged. To move a graphic, call removeGraphic on
        // the old parent first.
        graphic._parent = this;
        _graphics.add(graphic);
    }

    public void removeGraphic(Graphic graphic)
    {
        // The parent link is cleared only if the graphic was really a child here.
        if (_graphics.remove(graphic))
            graphic._parent = null;
    }

    /**
     * Удаляет вложенные объекты; рамка выделения остаётся первым из них.
     */
    public void clear()
    {
        // The marquee is put back so that a selected object keeps its frame after clear().
        _graphics.clear();
        if (_selector != null)
            _graphics.add(_selector);
    }

    public List<Graphic> getGraphics() { return _graphics; }

    public Graphic getParent() { return _parent; }

    public GraphicManager getGraphicManager()
    {
        // A graphic without its own manager uses that of the nearest ancestor.
        // GraphicManager.addGraphic sets it only on top-level graphics.
        return (_manager == null && _parent != null) ? _parent.getGraphicManager() : _manager;
    }

    public void setGraphicManager(GraphicManager manager) { _manager = manager; }
    //}

    //{ selection
    public boolean isSelected() { return _selected; }

    /**
     * Выделение добавляет рамку (GraphicMarquee) первым вложенным объектом; снятие выделения её
     * убирает.
     */
    public void setSelected(boolean selected)
    {
        _selected = selected;
        if (selected && _selector == null)
        {
            // Created once per selection, so repeated setSelected(true) adds no second frame. It
            // sits at index 0.
            _selector = new GraphicMarquee(this);
            ((Graphic) _selector)._parent = this;
            _graphics.add(0, _selector);
        }
        else if (!selected)
        {
            removeSelector();
        }
    }

    public GraphicMarquee getSelector() { return _selector; }

    public void removeSelector()
    {
        if (_selector != null)
        {
            _graphics.remove(_selector);
            _selector = null;
        }
    }

    private void updateSelector()
    {
        if (_selector != null)
            _selector.update();
    }
    //}

    //{ properties
    public Style getStyle() { return _style; }

    public void setStyle(Style style) { _style = style; }

    public Object getUserData() { return _userData; }

    public void setUserData(Object userData) { _userData = userData; }

    public AffineTransform getTransform() { return _transform; }

    public void setTransform(AffineTransform transform) { _transform = transform; }

    public boolean isBox() { return _isBox; }

    public void setisBox(boolean isBox) { _isBox = isBox; }

    public boolean isMovable() { return _movable; }

    public void setMovable(boolean movable) { _movable = movable; }

    public boolean isResizable() { return _resizable; }

    public void setResizable(boolean resizable) { _resizable = resizable; }
    //}
}
