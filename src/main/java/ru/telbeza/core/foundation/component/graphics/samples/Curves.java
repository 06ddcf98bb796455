/*
 * Opens a Swing window that plots two fixed seven-point polylines through an IntGraphicView. The
 * data accessor yields the Integer items 0 and 1. The factory turns an item into a PolylineGraphic
 * and stores the item as its user data, and the editor and info classes read that user data back
 * by casting it to Integer. The nested classes are inner classes of the frame. start does all the
 * setup and shows the frame only at its end.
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
import ru.telbeza.core.foundation.component.graphics.graphics.PolylineGraphic;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.component.graphics.intimp.IntGraphicView;

public class Curves extends JFrame
{


  public Curves()
  {
    super();
  }

  public void start()
  {
    // The same width and height size the panel and are passed to the view, so both get identical
    // dimensions.
    int width  = 1000;
    int height = 1200;

    JPanel panel = new JPanel();

    panel.setOpaque(true);
    panel.setBackground(Color.WHITE);
    panel.setMinimumSize(new Dimension(width,height));
    panel.setSize(width,height);
    panel.setPreferredSize(new Dimension(width,height));
    // The panel is added and the frame validated before the view is built on it, and pack later
    // sizes the frame from the preferred size set here.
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
    Curves sample = new Curves();
    sample.start();
  }


class MyEditor implements GraphicEditorI
{
  public boolean open(Graphic graphic)
  {
    // The cast holds because the factory stores the Integer item as user data. The method prints
    // that item and always returns true.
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

    list.add(Integer.valueOf(0))  ;
    list.add(Integer.valueOf(1))  ;

    return list ;

  }
}

class MyGraphicDataInfo implements GraphicDataInfoI
{

  public String getInfo(Graphic graphic)
  {
    // A null graphic yields an empty string; otherwise the item is wrapped in parentheses, so item
    // 1 gives (1).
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
    // The item value indexes this array, so only 0 to 3 fit. Item 0 takes BLUE and item 1 takes
    // MAGENTA.
    Color[] colors={Color.BLUE,Color.MAGENTA, Color.RED, Color.GREEN} ;


    Integer data = (Integer)o ;

    // Item 0 takes the first y series and line style 2003. Every other value falls to the default
    // branch, which uses the second series and style 2000. Both branches share x values 1 to 7.
    switch(data.intValue())
    {
      case 0:
      {
           double[] y = {1.0 , 3.0 , 4.0 , 2.0 , 5.0 , 1.0 , 3.0 };
           double[] x = {1.0 , 2.0 , 3.0 , 4.0 , 5.0 , 6.0 , 7.0 };

           Style style = new Style () ;
           style.setFgColor(colors[data.intValue()]) ;
           style.setLineStyle(2003) ;

           PolylineGraphic rect = new PolylineGraphic(x , y) ;
           rect.setStyle(style) ;
           rect.setUserData(o) ;
           return rect ;
      }
      default:
      {
           double[] y = {3.0 , 1.0 , 2.0 , 4.0 , 3.0 , 5.0 , 2.0 };
           double[] x = {1.0 , 2.0 , 3.0 , 4.0 , 5.0 , 6.0 , 7.0 };

           Style style = new Style () ;
           style.setFgColor(colors[data.intValue()]) ;
           style.setLineStyle(2000) ;

           PolylineGraphic rect = new PolylineGraphic(x , y) ;
           rect.setStyle(style) ;
           rect.setUserData(o) ;
           return rect ;
      }

    }
   }

}




}
