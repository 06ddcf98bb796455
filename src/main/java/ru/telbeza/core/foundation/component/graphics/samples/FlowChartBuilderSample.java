/*
 * Opens a FlowChartBuilder in a frame and feeds both the chart and its palette from one shared
 * list of Integer items, starting with 1 to 10. The chart factory turns item n into a rectangle
 * whose first coordinate is n*20. The palette factory ignores its item and always returns a
 * rectangle at 0, 0. A controller receives dropped graphics and appends an item derived from each
 * drop's x position to the same list.
 */
package ru.telbeza.core.foundation.component.graphics.samples;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import ru.telbeza.core.foundation.component.graphics.FlowChartBuilder;
import ru.telbeza.core.foundation.component.graphics.FlowChartBuilderUIAccessorI;
import ru.telbeza.core.foundation.component.graphics.Graphic;
import ru.telbeza.core.foundation.component.graphics.GraphicDataAccessorI;
import ru.telbeza.core.foundation.component.graphics.GraphicFactoryI;
import ru.telbeza.core.foundation.component.graphics.Style;
import ru.telbeza.core.foundation.component.graphics.graphics.RectangleGraphic;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

public class FlowChartBuilderSample
{
 
  /**
   * The chart accessor, the palette accessor and the controller all use this one list object, so
   * an item added on a drop is in the list that both accessors return.
   */
  List datalist = new ArrayList() ;

  public void start() 
  {
    JFrame f = new JFrame() ;
    f.setSize(800,600) ;
    FlowChartBuilder builder = new FlowChartBuilder(f.getContentPane()) ;
    
    
    for(int i = 0 ; i < 10 ; i++)
    {
      datalist.add(new Integer(i+1)) ;
    }
    
    builder.setGraphicFactory(new MyGraphicFactory()) ;
    builder.setDataAccessor(new MyGraphicDataAccessor()) ;
    builder.getPalette().setGraphicFactory(new MyPaletteGraphicFactory()) ;
    builder.getPalette().setDataAccessor(new MyPaletteGraphicDataAccessor(datalist)) ;


    MyController ctrl = new MyController(builder) ;
    ctrl.activate() ;
    
    f.setVisible(true) ;
    builder.setVisible(true) ;
    
  }
  
  public static void main(String[] args)
  {
    FlowChartBuilderSample sample = new FlowChartBuilderSample() ;
    sample.start() ;
  }
  
  public class MyController extends Controller implements SignalListener
  {
    private FlowChartBuilder _builder ;
    
    public MyController(FlowChartBuilder builder)
    {
      _builder = builder ;
    }
    
    public void initActions()
    {
      // The UI accessor is cast to FlowChartBuilderUIAccessorI to reach
      // connectGraphicDroppedListener. signalPerformed then expects each signal's content to be a
      // Graphic.
      FlowChartBuilderUIAccessorI accessor = (FlowChartBuilderUIAccessorI)_builder.getUIAccessor() ;
      
      accessor.connectGraphicDroppedListener(this) ;
    }
    public void signalPerformed(SignalEvent ev) 
    {
      
 
      Graphic g = (Graphic)ev.getContent() ;
      
      // The int cast applies before the division, so x is truncated and then divided as an int. A
      // drop at x 65.7 gives 65/20 = 3, which the chart factory maps back to x 60, snapping drops
      // to multiples of 20.
      datalist.add(new Integer((int)g.getX()/20)) ;
    }

    
  }
  

  public class MyGraphicDataAccessor implements GraphicDataAccessorI
  {

    public java.util.List getData(Object parent)
    {
      return datalist ;
    }

  }

  public class MyGraphicFactory implements GraphicFactoryI
  {

    public Graphic getGraphic(Object o)
    {
      System.out.println("getGraphic : "+(Integer)o) ;
        
      Integer data = (Integer)o ;
      // Item 3 gives RectangleGraphic(60, 10, 10, 20). No user data is set on these rectangles.
      RectangleGraphic rect = new RectangleGraphic(data.intValue()*20 , 10 , 10 , 20) ;
      Style style = new Style() ;
      style.setFgColor(Color.BLUE) ;
      style.setBgColor(Color.BLUE) ;
      rect.setStyle(style) ;
      return rect ; 
    }

  }
    

 
  public class MyPaletteGraphicDataAccessor implements GraphicDataAccessorI
  {

    List _data ;
      
    public MyPaletteGraphicDataAccessor(List data)
    {
      _data = data ;
    }

    public java.util.List getData(Object parent)
    {
      return _data ;
    }

  }

  public class MyPaletteGraphicFactory implements GraphicFactoryI
  {

    public Graphic getGraphic(Object o)
    {
      RectangleGraphic rect = new RectangleGraphic(0 , 0 , 10 , 20) ;
      Style style = new Style() ;
      style.setFgColor(Color.BLUE) ;
      style.setBgColor(Color.BLUE) ;
      rect.setStyle(style) ;
      return rect ; 
    }

  }
  
}
