/*
 * Opens a Swing window that draws four equal rectangles along a diagonal through an
 * IntGraphicView. The accessor builds a fresh list of the Integer items 0 to 3 on each call. The
 * factory turns an item into a RectangleGraphic and keeps the item as user data. The editor and
 * info classes read that user data back by casting to Integer.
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

public class IntSample extends JFrame
{


  public IntSample()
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
    IntSample sample = new IntSample();
    sample.start();
  }


class MyEditor implements GraphicEditorI
{
  public boolean open(Graphic graphic)
  {
    // Prints the Integer item the factory stored as user data. This editor always returns true.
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
    // A null graphic yields an empty string; item 3 yields (3).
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
    // The item indexes this array, so only the accessor's values 0 to 3 fit. Only the foreground
    // color is set here, with line style 2003.
    Color[] colors={Color.BLUE,Color.MAGENTA, Color.RED, Color.GREEN} ;


    Integer data = (Integer)o ;
    Style style = new Style () ;
    style.setFgColor(colors[data.intValue()]) ;
    style.setLineStyle(2003) ;

    // Both coordinates grow by 100 per item. Item 0 gives RectangleGraphic(100, 0, 50, 50) and
    // item 3 gives RectangleGraphic(400, 300, 50, 50), so the rectangles step along a diagonal.
    RectangleGraphic rect = new RectangleGraphic(100+data.intValue()*100 , data.intValue()*100 , 50 , 50) ;
    rect.setStyle(style) ;
    rect.setUserData(o) ;

    return rect ;
  }

}




}
