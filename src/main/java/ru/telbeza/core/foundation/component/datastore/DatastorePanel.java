package ru.telbeza.core.foundation.component.datastore;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import ru.telbeza.utils.Translator;

/**
 * This panel consists of two components: a data storage type combo and an
 * editor panel.
 * 
 * The data storage type combo permits to switch between the different storage
 * types.
 * 
 * The editor panel is generic and allows for embedding profile editor
 * components.
 */
public class DatastorePanel extends JPanel {

  /**
   * Label texts come from the Translator bundle; a missing STORAGE_TYPE key makes getString throw
   * MissingResourceException while the panel is built.
   */
  static final ResourceBundle	LABEL_NAMES	              						= Translator.getBundle();

  public static final String	STORAGE_TYPE_KEY											= "STORAGE_TYPE";

  private JLabel              typeOfStorageLabel_;
  private SetComboBox				  typeOfStorageCombo_;

  /**
   * Constructor.
   */
  public DatastorePanel() {
    initComponents();
  }
  
  /**
   * Returns the data storage type combo.
   * 
   * @return Returns the data storage type combo.
   */
  public SetComboBox getTypeOfStorageCombo() {
    return typeOfStorageCombo_;
  }
  
  /**
   * Returns the data storage type combo label.
   * 
   * @return Returns the data storage type combo label.
   */
  public JLabel getTypeOfStorageLabel() {
    return typeOfStorageLabel_;
  }

  /**
   * Initializes graphical user interface.
   */
  protected void initComponents() {

    BorderLayout l = new BorderLayout();
    l.setHgap(4);
    l.setVgap(4);
    JPanel combo = new JPanel(l);
    combo.setBorder(new EmptyBorder(new Insets(4, 4, 4, 4)));
    typeOfStorageLabel_ = new JLabel(LABEL_NAMES.getString(STORAGE_TYPE_KEY));
    combo.add(typeOfStorageLabel_, BorderLayout.WEST);
    typeOfStorageCombo_ = new SetComboBox();
    typeOfStorageCombo_.setRenderer(new ProtocolRenderer());
    combo.add(typeOfStorageCombo_, BorderLayout.CENTER);
    setLayout(new BorderLayout(5, 10));
    add(combo, BorderLayout.NORTH);
  }
  
  /**
   * Sets the profile editor.
   */
  protected void setEditor(Component editor) {
    add(editor, BorderLayout.CENTER);
  }

}
