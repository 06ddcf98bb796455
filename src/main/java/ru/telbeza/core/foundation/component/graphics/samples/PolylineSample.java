/*
 * Fills a J2DGraphicView with 10000 polylines of 1250 points each inside a scrollable panel. The
 * accessor returns the Integer offsets 0, 10, ... 99990. The factory builds one polyline per
 * offset, with jittered x values and evenly spaced y values. It caches each polyline in _graphics,
 * so a repeated request for the same offset returns the same object. Every polyline is given the
 * single style field.
 */
package ru.telbeza.core.foundation.component.graphics.samples;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicDataAccessorI;
import ru.telbeza.core.foundation.component.graphics.GraphicFactoryI;
import ru.telbeza.core.foundation.component.graphics.GraphicView;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.PolylineGraphic;
import ru.telbeza.core.foundation.component.graphics.java2D.GraphicPanel;
import ru.telbeza.core.foundation.component.graphics.java2D.J2DGraphicView;

public class PolylineSample extends JFrame
{

  /**
   * Points per polyline. With interpoint 5 the y values run from 0 to 6245, and the panel height
   * is 5*1250 = 6250.
   */
  int    size          = 1250 ;
  int    nbline        = 10000 ;
  int    interline     = 10 ;
  int    interpoint    = 5 ;
  /**
   * Cache keyed by the Integer offset. Integer keys compare by value, so any equal offset hits the
   * cached polyline.
   */
  Map    _graphics     = new HashMap(10000) ;
  protected Style  style           = new Style() ;

 double[] getXArray(Integer data)
  {
     double[] x = new double[size] ;

     for(int i = 0 ; i < x.length ; i++)
     {
       // Each x is the offset plus a whole number from 0 to 9, because the cast truncates
       // 10*random. Offset 20 gives x values from 20 to 29.
       x[i] = data.intValue()+(int)(10*Math.random()) ;
     }
     return x ;
  }

  double[] getYArray()
  {
     double[] y = new double[size] ;
     for(int i = 0 ; i <y.length ; i++)
     {
       y[i] = interpoint*i ;
     }
     return y ;
  }

  public PolylineSample()
  {
     super("Polyline sample") ;
     setSize(800,600) ;
     style.setFgColor(Color.BLACK) ;
  }

  public void start()
  {
    GraphicPanel panel = new GraphicPanel("TEST") ;

    panel.setOpaque(true);
    panel.setMinimumSize(new Dimension(800,600));
    // The width is 10000*10 = 100000, just past the largest x a line can reach, which is 99990+9.
    panel.setSize(nbline*interline , interpoint*size);
    panel.setPreferredSize(new Dimension(nbline*interline , interpoint*size) );
    JScrollPane pane = new JScrollPane(panel) ;
    add(pane);

    validate();
    setVisible(true);


    GraphicView graphic = new J2DGraphicView(panel,null) ;
    graphic.setGraphicFactory(new MyGraphicFactory()) ;
    graphic.setDataAccessor(new MyGraphicDataAccessor()) ;
    graphic.setVisible(true) ;

 }

  public static void main(String[] args)
  {
    PolylineSample sample = new PolylineSample();
    sample.start();
  }


class MyGraphicDataAccessor implements GraphicDataAccessorI
{

  public java.util.List getData(Object parent)
  {
    List list = new ArrayList() ;
    for (int i=0 ; i< nbline ; i++)
    {
      list.add(new Integer(interline*i))  ;
      // Prints one line per item, so each call prints 10000 lines.
      System.out.println("create line "+(i+1)) ;
    }

    return list ;
  }
}

class MyGraphicFactory implements GraphicFactoryI
{
  public Graphic getGraphic(Object o)
  {
    Integer data = (Integer)o ;
    Graphic g = (Graphic)_graphics.get(o) ;
    if ( g == null)
    {
      double[] x = getXArray(data) ;
      double[] y = getYArray() ;
      PolylineGraphic polyline = new PolylineGraphic(x,y) ;
      polyline.setStyle(style) ;
      _graphics.put(o , polyline) ;
      return polyline  ;
    }
    else
    {
      return g ;
    }
 }
}


}
