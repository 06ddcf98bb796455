/*
 * Opens a Swing window that draws four filled rectangles of growing height through an
 * IntGraphicView. The accessor builds a fresh list of the Integer items 0 to 3 on every call. The
 * factory turns an item into a RectangleGraphic with the item stored as user data. The editor and
 * info classes read that user data back as an Integer.
 */
package ru.telbeza.core.foundation.component.graphics.samples;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicDataAccessorI;
import ru.telbeza.core.foundation.component.graphics.GraphicDataInfoI;
import ru.telbeza.core.foundation.component.graphics.GraphicEditorI;
import ru.telbeza.core.foundation.component.graphics.GraphicFactoryI;
import ru.telbeza.core.foundation.component.graphics.GraphicView;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.intimp.IntGraphicView;

public class Histogram extends JFrame
{


  public Histogram()
  {
    super();
  }

  public void start()
  {
    int width  = 1000;
    int height = 1200;

    JPanel panel = new JPanel();

    panel.setOpaque(true);
    panel.setBackground(Color.WHITE);
    panel.setMinimumSize(new Dimension(width,height));
    panel.setSize(width,height);
    panel.setPreferredSize(new Dimension(width,height));
    add(panel);
    validate();

    GraphicView graphic =  new IntGraphicView(panel,width,height,"v label","h label") ; 
    graphic.setGraphicFactory(new MyGraphicFactory()) ;
    graphic.setDataAccessor(new MyGraphicDataAccessor()) ;
    graphic.registerEditor(RectangleGraphic.class,new MyEditor()) ;
    graphic.setDataInfo(new MyGraphicDataInfo()) ;
    graphic.setVisible(true) ;


    pack();
    setVisible(true);

  }


 public static void main(String[] args)
  {
    Histogram sample = new Histogram();
    sample.start();
  }


class MyEditor implements GraphicEditorI
{
  public boolean open(Graphic graphic)
  {
    // The cast relies on the factory having stored the Integer item as user data.
    Integer data = (Integer)graphic.getUserData() ;
    System.out.println(data);
    return true ;
  }

}


class MyGraphicDataAccessor implements GraphicDataAccessorI
{

  public java.util.List getData(Object parent)
  {
    List list = new ArrayList() ;
    for (int i=0 ; i< 4 ; i++) 
    {
      list.add(new Integer(i))  ;
    }

    return list ;

  }
}

class MyGraphicDataInfo implements GraphicDataInfoI
{

  public String getInfo(Graphic graphic)
  {
    // A null graphic gives an empty string; item 2 gives (2).
    if (graphic == null ) return "" ;

    Integer val = (Integer)graphic.getUserData() ;

    StringBuffer buffer = new StringBuffer() ;


    buffer.append("(") ;
    buffer.append(val) ;
    buffer.append(")") ;


    return buffer.toString() ;
  }
}

class MyGraphicFactory implements GraphicFactoryI
{

  public Graphic getGraphic(Object o)
  {
    // The item indexes this array, so items must lie in 0 to 3, matching what the accessor
    // returns. Foreground and background get the same color.
    Color[] colors={Color.BLUE,Color.MAGENTA, Color.RED, Color.GREEN} ;


    Integer data = (Integer)o ;
    Style style = new Style () ;
    style.setFgColor(colors[data.intValue()]) ;
    style.setBgColor(colors[data.intValue()]) ;
    style.setLineStyle(2000) ;


    // For item 2 the last argument is (1+2)*100 = 300 and the first is 10+2*50 = 110, giving
    // RectangleGraphic(110, 0, 50, 300). Across items 0 to 3 the first argument runs 10, 60, 110,
    // 160, stepping by the third argument's 50.
    int val = (1+data.intValue())*100 ;

    RectangleGraphic rect = new RectangleGraphic(10+data.intValue()*50 , 0 , 50 , val) ;
    rect.setStyle(style) ;
    rect.setUserData(o) ;

    return rect ;
  }

}




}
