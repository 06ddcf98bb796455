/*
 * Holds drawing attributes with no checks. Every setter stores its value as given, and every
 * getter returns it unchanged. Colors and font stay null until set.
 */
package ru.telbeza.core.foundation.component.graphics;

import java.awt.Color;
import java.awt.Font;

/**
 * Стиль отрисовки графического объекта: цвета, градиент, шрифт, линия и выравнивание текста.
 * <p>
 * Тип линии: 2000 сплошная, 2001 пунктир, 2002 точки, 2003 тире-точка (0 - без шаблона).
 * Выравнивание: 1000 по центру, 1001 по левому краю.
 */
public class Style
{
    //{ attribute
    private Color _fgColor;
    private Color _bgColor;
    private Color _gradiantColor;
    /**
     * The gradient flag is independent of _gradiantColor; setting one does not set the other.
     */
    private boolean _gradiantPaint;
    private Font _font;
    /**
     * The only non-zero default; setLineWidth accepts zero or negative values unchanged.
     */
    private int _lineWidth = 1;
    /**
     * Starts at 0, the no-pattern value.
     */
    private int _lineStyle;
    /**
     * Starts at 0, which is neither of the alignment codes listed above.
     */
    private int _alignment;
    //}

    //{ method
    public Color getFgColor() { return _fgColor; }
    public void setFgColor(Color color) { _fgColor = color; }

    public Color getBgColor() { return _bgColor; }
    public void setBgColor(Color color) { _bgColor = color; }

    public Color getGradiantColor() { return _gradiantColor; }
    public void setGradiantColor(Color color) { _gradiantColor = color; }

    public boolean isGradiantPaint() { return _gradiantPaint; }
    public void setGradiantPaint(boolean gradiantPaint) { _gradiantPaint = gradiantPaint; }

    public Font getFont() { return _font; }
    public void setFont(Font font) { _font = font; }

    public int getLineWidth() { return _lineWidth; }
    public void setLineWidth(int lineWidth) { _lineWidth = lineWidth; }

    public int getLineStyle() { return _lineStyle; }
    public void setLineStyle(int lineStyle) { _lineStyle = lineStyle; }

    public int getAlignment() { return _alignment; }
    public void setAlignment(int alignment) { _alignment = alignment; }
    //}
}
