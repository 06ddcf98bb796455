/*
 * Transparent, focus-requestable Swing panel that hands all its painting to an attached
 * J2DGraphicView; until a renderer is set it paints nothing.
 */
package ru.telbeza.core.foundation.component.graphics.java2D;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 *
 * Панель с графической программой
 *
 */
//======================================================================
public class GraphicPanel extends JPanel
{
    //{ attribute
    private J2DGraphicView _renderer;
    //}

    //{ constructor
    public GraphicPanel(String name)
    {
        setName(name);
        setOpaque(false);
        setRequestFocusEnabled(true);
    }
    //}

    //{ method
    public void setRenderer(J2DGraphicView renderer) { _renderer = renderer; }
    public J2DGraphicView getRenderer() { return _renderer; }

    @Override
	public void paintComponent(Graphics g)
    {
        // The superclass painting is never called, so with no renderer or a null Graphics the
        // panel draws nothing at all.
        if(_renderer != null && g != null)
            _renderer.draw(g);
    }
    //}
}
//{ end class
//======================================================================
