/*
 * A GenericDialog whose constructors each call the matching superclass constructor and then
 * customDialog, so every instance ends up with its help button hidden and a fresh DatastorePanel
 * as the centre component, reachable through getDatastorePanel.
 */
package ru.telbeza.core.foundation.component.datastore;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.HeadlessException;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;

public class DatastoreDialog extends GenericDialog {

  private DatastorePanel datastorePanel_;

  public DatastoreDialog() throws HeadlessException {
    super();
    customDialog();
  }

  public DatastoreDialog(Dialog owner) throws HeadlessException {
    super(owner);
    customDialog();
  }

  public DatastoreDialog(Dialog owner, boolean modal)
      throws HeadlessException {
    super(owner, modal);
    customDialog();
  }

  public DatastoreDialog(Frame owner) throws HeadlessException {
    super(owner);
    customDialog();
  }

  public DatastoreDialog(Frame owner, boolean modal)
      throws HeadlessException {
    super(owner, modal);
    customDialog();
  }

  public DatastoreDialog(Dialog owner, String title)
      throws HeadlessException {
    super(owner, title);
    customDialog();
  }

  public DatastoreDialog(Dialog owner, String title, boolean modal)
      throws HeadlessException {
    super(owner, title, modal);
    customDialog();
  }

  public DatastoreDialog(Frame owner, String title)
      throws HeadlessException {
    super(owner, title);
    customDialog();
  }

  public DatastoreDialog(Frame owner, String title, boolean modal)
      throws HeadlessException {
    super(owner, title, modal);
    customDialog();
  }

  public DatastoreDialog(Dialog owner, String title, boolean modal,
      GraphicsConfiguration gc) throws HeadlessException {
    super(owner, title, modal, gc);
    customDialog();
  }

  public DatastoreDialog(Frame owner, String title, boolean modal,
      GraphicsConfiguration gc) {
    super(owner, title, modal, gc);
    customDialog();
  }

  /**
   * @return Returns the datastorePanel_.
   */
  public DatastorePanel getDatastorePanel() {
    // Non-null once construction has finished, because customDialog runs in every constructor.
    return datastorePanel_;
  }

  /**
   * Hides the help button and places the datastore panel in the center.
   */
  protected void customDialog() {
    // The panel field is assigned only here, so an override of this method that does not call
    // super leaves getDatastorePanel returning null.
    getHelpButton().setVisible(false);
    // Each call builds a new panel and hands it to setCenterComponent.
    datastorePanel_ = new DatastorePanel();
    setCenterComponent(datastorePanel_);
  }

}
