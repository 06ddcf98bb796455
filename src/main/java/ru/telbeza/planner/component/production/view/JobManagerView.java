/*
 * Shows job information from a JobManagerModel in a dialog mask with two text areas, one for site
 * info and one for remote info. The constructor copies both strings from the model. initView
 * registers a new mask and fills the areas from those copies. updateView re-reads the model and
 * pushes the text, and hideView removes the mask from MaskManager again.
 */
package ru.telbeza.planner.component.production.view;

import java.awt.Component;

import javax.swing.JTextArea;

import ru.telbeza.planner.component.production.gui.prod.JobManagerGUI;
import ru.telbeza.planner.component.production.model.JobManagerModel;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;

public class JobManagerView extends GDView {
  private Mask _parentMask;
  /**
   * Shared by every JobManagerView, so each mask gets its own name: the first is
   * JOB_MANAGER_MASK1, the next JOB_MANAGER_MASK2.
   */
  private static int  _count = 1;

  private String infoSite="";
  private String infoRemote = "";
  private JTextArea textSite = null;
  private JTextArea textRemote = null;

  public JobManagerView (JobManagerModel model, Mask parentMask, String componentName)
  {
    super(model, null);
    _parentMask = parentMask;
    setPropertyModel();
  }

  private void initMask(String maskName, Class maskClass)
 {
   MaskManager.instance().register(maskName+_count, maskClass);
   setMask(MaskManager.instance().get(maskName+_count));
   _count++;
 }



public void initView()
{
  initMask("JOB_MANAGER_MASK", JobManagerGUI.class);
  this.initViewFromGUI();
}

private void setPropertyModel()
{
  infoSite = ((JobManagerModel)getModel()).getInfoJob();
  infoRemote = ((JobManagerModel)getModel()).getInfoJobRemote();  
}

public void initViewFromGUI()
{
  JobManagerGUI managerGUI=((JobManagerGUI)getMask().getRootComponent());
  textSite = (JTextArea)getMask().getComponent("SITE_TEXT_AREA");
  textSite.setText(infoSite);

  textRemote = (JTextArea)getMask().getComponent("REMOTE_TEXT_AREA");
  if(!infoRemote.equals(""))textRemote.setText(infoRemote);
  else textRemote.setText("");

  
  // The dialog gets a fixed 530 by 300 size and is centred over the parent mask's root component,
  // so _parentMask must be non-null here.
  managerGUI.setSize(530,300);
  managerGUI.setLocationRelativeTo((Component)_parentMask.getRootComponent());
}


public void updateView()
{
  setPropertyModel();
  // textSite stays null until initViewFromGUI runs, so an update before that only refreshes the
  // cached strings.
  if(textSite != null)
  {
    textSite.setText(infoSite);
    if(textRemote != null) textRemote.setText(infoRemote);
    ((Component)getMask().getRootComponent()).repaint();
  }
}
    
public void hideView()
{
  super.hideView();
  MaskManager.instance().removeMask(getMask().getName());
}

}
