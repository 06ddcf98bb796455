/*
 * A RectangleGraphic that also holds a text string, fixed at construction, with the four integers
 * passed straight to the parent constructor.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

/**
 * Rectangle portant un texte.
 *
 */
public class TextGraphic extends RectangleGraphic {
  private String  _text;
  
  public TextGraphic(int r, int c, int width, int height, String text) {
    super(r, c, width, height);
    _text = text;
  }

  public String getText() {
    return _text;
  }
}
