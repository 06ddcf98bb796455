/*
 * Shows a flow chart on a J2DGraphicView, with a toolbar for the mouse mode and zoom. It keeps
 * link end points attached to the boxes they join and can export the drawing as a JPEG. The parent
 * constructor calls initComponent, which lays out the parent and builds the toolbar.
 * FlowChartCtrl, made by createDefaultController, reads getMode on each press and calls
 * updateLinks while objects move or resize. Toolbar buttons call setMode and setNewZoomLevel;
 * setMode in turn selects the matching toolbar button, so a mode set by a signal shows the same as
 * one set by a click.
 */
package ru.telbeza.core.foundation.component.graphics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import ru.telbeza.core.foundation.component.graphics.graphics.LinkGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicPanel;
import ru.telbeza.core.foundation.component.graphics.java2D.J2DGraphicManager;
import ru.telbeza.core.foundation.component.graphics.java2D.J2DGraphicView;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.planner.data.Node;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

/**
 * Блок-схема: графические объекты выделяются, перемещаются, меняют размер и связываются мышью
 * (см. FlowChartCtrl), масштабируются и экспортируются в картинку. Над схемой - панель
 * инструментов режимов (выделение, связь, добавление коробки) и масштаба.
 */
public class FlowChartCp extends J2DGraphicView
{
    /**
     * Mode values index _modeButtons directly; no constant uses 2, so that slot stays empty.
     */
    public static final int SELECTION_MODE = 0;
    public static final int LINK_MODE = 1;
    public static final int ADD_BOX_MODE = 3;

    /**
     * Each + click multiplies the zoom by 1.25 and each - click divides by it, so + followed by -
     * returns to the previous zoom up to rounding.
     */
    private static final double ZOOM_STEP = 1.25;

    //{ attribute
    // Поля задаются в initComponent, из конструктора предка, поэтому без инициализаторов.
    protected GraphicUIAccessorI _accessor;
    /**
     * Starts at the Java default 0, which is SELECTION_MODE and matches the button the toolbar
     * selects first.
     */
    private int _mode;
    private FlowChartToolBar _toolBar;
    //}

    //{ constructor
    public FlowChartCp(Container parent, DropImporterI<String> dropHandler)
    {
        super(parent, dropHandler);
    }

    /**
     * В обычном контейнере схема занимает центр, а панель инструментов - верх; панель
     * GraphicPanel используется как есть.
     */
    protected void initComponent(Container parent, DropImporterI<String> dropHandler)
    {
        // Computed once and used for both the layout step and the toolbar step, so a null parent
        // gets neither.
        boolean inContainer = parent != null && !(parent instanceof GraphicPanel);
        if (inContainer)
            parent.setLayout(new BorderLayout());
        super.initComponent(parent, dropHandler);
        _panel.setBackground(Color.WHITE);
        // The toolbar is built for every parent, even when it is not placed, so getToolBar returns
        // it in every case.
        _toolBar = new FlowChartToolBar();
        if (inContainer)
            parent.add(_toolBar.getToolBar(), BorderLayout.NORTH);
    }
    //}

    //{ method
    public GraphicUIAccessorI getUIAccessor()
    {
        // Created on first request and reused afterwards.
        if (_accessor == null)
            _accessor = new GraphicUIAccessor(this);
        return _accessor;
    }

    protected ControllerI createDefaultController()
    {
        return new FlowChartCtrl(this);
    }

    public ControllerI getGraphicController()
    {
        return getController();
    }

    /**
     * @return 0 - выделение, 1 - связь, 3 - добавление коробки
     */
    public int getMode()
    {
        return _mode;
    }

    public void setMode(int mode)
    {
        _mode = mode;
        // _toolBar is null until initComponent has built it; this check lets setMode run before
        // that.
        if (_toolBar != null)
            _toolBar.showMode(mode);
    }

    public RectangleGraphic getSelectionRectangle()
    {
        return _selectionRectangle;
    }

    public FlowChartToolBar getToolBar()
    {
        return _toolBar;
    }

    /**
     * Задаёт масштаб; размер панели следует за размером схемы в новом масштабе.
     */
    public void setNewZoomLevel(double newZoom)
    {
        // The zoom is stored first, then the manager is rescaled, and adjustBounds recomputes
        // _maxx and _maxy before the size is taken from them. For example, _maxx 400 at zoom 1.25
        // gives a width of 501.
        zoom = newZoom;
        ((J2DGraphicManager) _graphicManager).setZoomLevel(newZoom);
        _graphicManager.adjustBounds();
        Dimension size = new Dimension((int) (_graphicManager._maxx * zoom) + 1,
                (int) (_graphicManager._maxy * zoom) + 1);
        _panel.setPreferredSize(size);
        // The size is set as well as the preferred size so the panel changes at once instead of
        // waiting for the next layout pass.
        _panel.setSize(size);
        _panel.revalidate();
        repaint();
    }

    protected void loadGraphics()
    {
        super.loadGraphics();
        // Links are re-anchored right after loading so their ends match the loaded boxes.
        updateLinks();
    }

    /**
     * Пересчитывает концы связей между объектами по их областям: связь выходит из стороны первого
     * объекта, обращённой ко второму, и входит в противоположную сторону второго.
     */
    public void updateLinks()
    {
        if (_graphicManager == null)
            return;
        for (Graphic g : _graphicManager.getGraphics())
        {
            if (!(g instanceof LinkGraphic))
                continue;
            LinkGraphic link = (LinkGraphic) g;
            // A link missing either end is left as it is.
            if (link.getElement1() == null || link.getElement2() == null)
                continue;
            Rectangle a = link.getElement1().getBounds();
            Rectangle b = link.getElement2().getBounds();
            // The cases are tested in order: b wholly to the right of a, wholly to the left,
            // wholly below, and otherwise above or overlapping. For example, a at x 0 width 100, y
            // 0 height 40, and b at x 150, y 0, height 40: 150 >= 100, so the link runs from (100,
            // 20) to (150, 20).
            if (b.x >= a.x + a.width)
                link.setCoordinates(a.x + a.width, a.y + a.height / 2, b.x, b.y + b.height / 2);
            else if (b.x + b.width <= a.x)
                link.setCoordinates(a.x, a.y + a.height / 2, b.x + b.width, b.y + b.height / 2);
            else if (b.y >= a.y + a.height)
                link.setCoordinates(a.x + a.width / 2, a.y + a.height, b.x + b.width / 2, b.y);
            else
                link.setCoordinates(a.x + a.width / 2, a.y, b.x + b.width / 2, b.y + b.height);
        }
    }

    /**
     * Размер текста объекта: имя и строки комментария шрифтом объектов схемы.
     */
    public Dimension getActualSizeForGraphic(Node node, String comments)
    {
        String text = node.getName();
        // Null or empty comments add no line.
        if (comments != null && !comments.isEmpty())
            text += "\n" + comments;
        FontMetrics fm = getGraphicComponent().getFontMetrics(Graphic.DEFAULT_FONT);
        String[] lines = text.split("\n");
        int width = 0;
        for (String line : lines)
            width = Math.max(width, fm.stringWidth(line));
        // Width is that of the widest line; height is the number of lines times the font's line
        // height. For example, a name plus two comment lines gives three line heights.
        return new Dimension(width, lines.length * fm.getHeight());
    }

    /**
     * Записывает всю схему в поток картинкой JPEG (поток не закрывается).
     */
    public void export(ZipOutputStream out) throws IOException
    {
        JComponent c = getGraphicComponent();
        // Math.max keeps the image at least 1x1, because BufferedImage rejects zero sizes, as can
        // happen before the component is laid out.
        BufferedImage image = new BufferedImage(Math.max(1, c.getWidth()), Math.max(1, c.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(Color.WHITE);
        // TYPE_INT_RGB has no alpha, so the background is cleared to white before the chart is
        // drawn.
        g.clearRect(0, 0, image.getWidth(), image.getHeight());
        // Full-area drawing is switched on only around draw, and the finally block resets it even
        // when draw throws.
        setDrawFullArea(true);
        try
        {
            draw(g);
        }
        finally
        {
            setDrawFullArea(false);
            g.dispose();
        }
        ImageIO.write(image, "jpg", out);
    }
    //}

    /**
     * Панель инструментов схемы: режимы и масштаб.
     */
    public class FlowChartToolBar
    {
        private final JToolBar _bar = new JToolBar();
        /**
         * Four slots so the mode values 0 to 3 can be used as indexes.
         */
        private final AbstractButton[] _modeButtons = new AbstractButton[4];

        FlowChartToolBar()
        {
            _bar.setFloatable(false);
            ButtonGroup group = new ButtonGroup();
            addModeButton(group, "Select", SELECTION_MODE);
            addModeButton(group, "Link", LINK_MODE);
            addModeButton(group, "Box", ADD_BOX_MODE);
            // Matches the starting mode 0; the ButtonGroup keeps only one mode button selected.
            _modeButtons[SELECTION_MODE].setSelected(true);
            _bar.addSeparator();
            addZoomButton("+", ZOOM_STEP);
            addZoomButton("-", 1.0 / ZOOM_STEP);
            addZoomButton("1:1", 0.0);
        }

        private void addModeButton(ButtonGroup group, String label, final int mode)
        {
            JToggleButton button = new JToggleButton(label);
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Goes through setMode, which also calls showMode; that call changes nothing
                    // here because the button is already selected.
                    setMode(mode);
                }
            });
            group.add(button);
            // Stored by mode value rather than in adding order, so ADD_BOX_MODE fills slot 3.
            _modeButtons[mode] = button;
            _bar.add(button);
        }

        /**
         * factor 0 возвращает масштаб 1.
         */
        private void addZoomButton(String label, final double factor)
        {
            JButton button = new JButton(label);
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Multiplies the current zoom: starting from 1.0, + gives 1.25 and a second +
                    // gives 1.5625.
                    setNewZoomLevel(factor == 0.0 ? 1.0 : getZoom() * factor);
                }
            });
            _bar.add(button);
        }

        void showMode(int mode)
        {
            // Unknown modes and the empty slot 2 are ignored; selecting a button through the group
            // deselects the other mode buttons.
            if (mode >= 0 && mode < _modeButtons.length && _modeButtons[mode] != null)
                _modeButtons[mode].setSelected(true);
        }

        public JToolBar getToolBar()
        {
            return _bar;
        }
    }
}
