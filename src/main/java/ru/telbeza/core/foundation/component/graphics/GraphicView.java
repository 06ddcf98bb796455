package ru.telbeza.core.foundation.component.graphics;

import java.awt.Container;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;

/**
 * Графическое представление: данные поставщика (GraphicDataAccessorI) превращаются фабрикой
 * (GraphicFactoryI) в графические объекты менеджера, размещаются (GraphicLayoutI) и рисуются.
 * Представление хранит выделение и редакторы, открываемые по типу объекта.
 */
public abstract class GraphicView extends GUIComponent
{
    //{ attribute
    protected GraphicManager _graphicManager;
    /** Масштаб: экранные координаты = координаты модели * zoom. */
    protected double zoom = 1.0;
    /** Координаты курсора в системе модели. */
    protected double _x;
    protected double _y;
    /** Показывать координаты под курсором мыши (setCoordinates). */
    protected boolean _showCoordinates;
    /** Показывать перекрестье, пока мышь над представлением (initCursor / stopCursor). */
    protected boolean _showCursor;
    /** Прямоугольник выделения мышью, в экранных координатах; null, если его нет. */
    public RectangleGraphic _selectionRectangle;

    private GraphicDataAccessorI _dataAccessor;
    private GraphicFactoryI _graphicFactory;
    private GraphicLayoutI _graphicLayout;
    private GraphicDataInfoI _dataInfo;
    /**
     * Keyed by exact class. getEditor walks the superclasses, so an editor registered for
     * Graphic.class serves every graphic. Interfaces are not searched.
     */
    private final Map<Class, GraphicEditorI> _editors = new HashMap<Class, GraphicEditorI>();
    /**
     * Order matters: the last element is the last selection.
     */
    private final List<Graphic> _selections = new ArrayList<Graphic>();
    //}

    //{ constructor
    public GraphicView()
    {
        // The cast picks the Container overload for the null parent.
        super((Container) null, false);
    }

    public GraphicView(Container parent)
    {
        super(parent, false);
    }
    //}

    //{ abstract
    /**
     * @return объект в экранной точке (x, y) или null
     */
    public abstract Graphic getGraphic(int x, int y);

    /**
     * @return объект, чьи данные носят имя name, или null
     */
    public abstract Graphic getGraphic(int x, int y, String name);

    public abstract ControllerI getGraphicController();

    public abstract JComponent getGraphicComponent();
    //}

    //{ data
    public void setDataAccessor(GraphicDataAccessorI accessor) { _dataAccessor = accessor; }

    public GraphicDataAccessorI getDataAccessor() { return _dataAccessor; }

    public void setGraphicFactory(GraphicFactoryI factory) { _graphicFactory = factory; }

    public void setGraphicLayout(GraphicLayoutI layout) { _graphicLayout = layout; }

    public void setDataInfo(GraphicDataInfoI info) { _dataInfo = info; }

    public GraphicDataInfoI getDataInfo() { return _dataInfo; }

    public GraphicManager getGraphicManager() { return _graphicManager; }

    public double getZoom() { return zoom; }

    /**
     * Перестраивает графические объекты из данных поставщика. Объекты, чьи данные были выделены,
     * остаются выделенными.
     */
    protected void loadGraphics()
    {
        // If any of the three parts is missing, nothing is reloaded and the old graphics and
        // selection remain.
        if (_graphicManager == null || _dataAccessor == null || _graphicFactory == null)
            return;
        // The selection survives by user data, matched with equals, because every graphic is
        // recreated. Graphics without user data lose their selection.
        List<Object> selected = new ArrayList<Object>();
        for (Graphic g : _selections)
        {
            if (g.getUserData() != null)
                selected.add(g.getUserData());
        }
        // Old graphics are dropped without being deselected; only their data is carried over.
        _selections.clear();
        _graphicManager.clear();
        if (_graphicLayout != null)
            _graphicLayout.clear();
        List data = _dataAccessor.getData(getModel());
        if (data != null)
        {
            for (Object o : data)
            {
                Graphic graphic = _graphicFactory.getGraphic(o);
                if (graphic == null)
                    continue;
                // The graphic gets its manager before the layout sees it.
                _graphicManager.addGraphic(graphic);
                if (_graphicLayout != null)
                    _graphicLayout.addGraphic(graphic);
                // If equal data appears twice, both new graphics become selected.
                if (graphic.getUserData() != null && selected.contains(graphic.getUserData()))
                    select(graphic);
            }
        }
        // Layout runs once, after every graphic is in place.
        if (_graphicLayout != null)
            _graphicLayout.doLayout();
    }
    //}

    //{ selection
    public List<Graphic> getSelections() { return _selections; }

    /**
     * @return последний выделенный объект или null
     */
    public Graphic getLastSelection()
    {
        return _selections.isEmpty() ? null : _selections.get(_selections.size() - 1);
    }

    /**
     * Выделяет объект; он становится последним выделенным.
     */
    public void select(Graphic graphic)
    {
        // Removing first keeps the list free of duplicates and moves a reselected object to the
        // end.
        _selections.remove(graphic);
        _selections.add(graphic);
        graphic.setSelected(true);
    }

    public void deselect(Graphic graphic)
    {
        _selections.remove(graphic);
        graphic.setSelected(false);
    }

    public void deselectAll()
    {
        // setSelected does not touch _selections, so iterating and then clearing is safe from
        // concurrent modification.
        for (Graphic g : _selections)
            g.setSelected(false);
        _selections.clear();
    }
    //}

    //{ editors
    public void registerEditor(Class graphicClass, GraphicEditorI editor)
    {
        _editors.put(graphicClass, editor);
    }

    /**
     * @return редактор класса объекта или ближайшего его предка, либо null
     */
    public GraphicEditorI getEditor(Graphic graphic)
    {
        for (Class c = graphic.getClass(); c != null; c = c.getSuperclass())
        {
            GraphicEditorI editor = _editors.get(c);
            if (editor != null)
                return editor;
        }
        return null;
    }

    /**
     * Открывает редактор объекта, если он зарегистрирован.
     */
    public boolean openEditor(Graphic graphic)
    {
        GraphicEditorI editor = graphic == null ? null : getEditor(graphic);
        // Returns false for a null graphic or when no editor is found.
        return editor != null && editor.open(graphic);
    }
    //}

    //{ cursor
    /**
     * Показывает координаты модели экранной точки (x, y) и ставит туда перекрестье; здесь ничего не
     * делает.
     */
    public void setCoordinates(int x, int y) { }

    /** Показывает перекрестье (мышь вошла в представление); здесь ничего не делает. */
    public void initCursor() { }

    /** Убирает перекрестье (мышь покинула представление); здесь ничего не делает. */
    public void stopCursor() { }
    //}

    //{ view
    protected void initView()
    {
        super.initView();
        // Graphics are loaded before the first repaint so the component never draws an empty
        // manager.
        loadGraphics();
        repaint();
    }

    public void updateView()
    {
        loadGraphics();
        repaint();
    }

    public void repaint()
    {
        JComponent c = getGraphicComponent();
        if (c != null)
            c.repaint();
    }

    protected ControllerI createDefaultController()
    {
        return new GraphicController(this);
    }

    protected ModelI createModel()
    {
        return null;
    }

    protected void createSubComponent()
    {
    }
    //}
}
