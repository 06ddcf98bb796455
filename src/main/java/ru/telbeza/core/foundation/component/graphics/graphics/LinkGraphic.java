/*
 * Arrow joining two end graphics, either of which may be null, and keeping the Link it stands for.
 * It starts as a black one-unit line; GraphicFactory then recolours it by link type.
 */
package ru.telbeza.core.foundation.component.graphics.graphics;

import java.awt.Color;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.planner.data.Link;

public class LinkGraphic extends ArrowGraphic {

	private Graphic _element1;

  private Graphic _element2;

  private Link linkElement;


  public LinkGraphic(Graphic e1, Graphic e2, Link ln) {
  	_element1 = e1;
    _element2 = e2;
    this.linkElement=ln;
    Style style = new Style();
    style.setLineWidth(1);
    setStyle(style);
    style.setFgColor(Color.BLACK);
  }

  public Link getLink(){
	  return this.linkElement;
  }
  public Graphic getElement1() {
  	return _element1;
  }

  public Graphic getElement2() {
  	return _element2;
  }
}
