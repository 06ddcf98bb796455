package ru.telbeza.planner.component.flow.command;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.utils.Translator;

/**
 * Handles the display of a list of parent tables, with a yes/no indicator of whether there are any
 */
public class ParentTablePropertyEditor<T> implements PropertyEditorI<List<T>>
{
  private List<T> parentTable_;
  private JPanel mainPanel_ = new JPanel();
  private PropertyEditorObserverI master_;
  private JRadioButton yesButton_ = new JRadioButton(Translator.translate("YES"));
  private JRadioButton noButton_ = new JRadioButton(Translator.translate("NO"));
  private ButtonGroup buttonGroup_ = new ButtonGroup();
  /**
   * Starts with an empty model; setValue replaces it with a fresh model holding the new entries.
   */
  private JList parentTableList_ = new JList<T>(new GaiaListModel<T>(new ArrayList<T>(0)));
  private JScrollPane scroll_ = new JScrollPane(parentTableList_);
  private Object userObject_;
  /**
   * Empty prefix means entries are shown without a position number.
   */
  private String prefix_ = "";

  /**
   * Default constructor
   */
  public ParentTablePropertyEditor()
  {
    buttonGroup_.add(yesButton_);
    buttonGroup_.add(noButton_);
  }

  /**
   * Allow setting of editor value
   *
   * @param editable whether the editor components are enabled
   */
  public void allowEdition(boolean editable)
  {
    yesButton_.setEnabled(editable);
    noButton_.setEnabled(editable);
    parentTableList_.setEnabled(editable);
  }

  /**
   * Return custom components in the GUI
   *
   * @return an empty array, no such component
   */
  public Component[] getCustomComponents()
  {
    return new Component[]{};
  }

  /**
   * Return the component that contains value information
   *
   * @return the main panel of the value editor
   */
  public Component getEditorComponent()
  {
    return mainPanel_;
  }

  /**
   * Returns a reference to the user field
   *
   * @return user object
   */
  public Object getUserObject()
  {
    return userObject_;
  }

  /**
   * Returns the list of parent parameters
   *
   * @return list of parent parameters
   */
  public List<T> getValue()
  {
    return parentTable_;
  }

  /**
   * Fixed height: the panel uses preferred sizes of 24 px for the buttons and 60 px for the scroll
   * area.
   */
  public boolean hasFixedHeight()
  {
    return true;
  }

  /**
   * Must run before the editor is shown; the layout and the list renderer are only set up here.
   */
  public void init(PropertyEditorObserverI observer, PropertyType propertyType, Object parentGUI)
  {
    mainPanel_.setLayout(new BorderLayout());

    master_ = observer;
    // create button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
    buttonPanel.setPreferredSize(new Dimension(150, 24));
    buttonPanel.add(yesButton_);
    buttonPanel.add(noButton_);
    mainPanel_.add(buttonPanel, BorderLayout.NORTH);

    // create parent table list and add it to the bottom
    parentTableList_.setCellRenderer(new ListRenderer());
    // Fixed 500 px list width with a 60 px scroll viewport keeps the editor compact inside the
    // property sheet.
    parentTableList_.setFixedCellWidth(500);
    parentTableList_.setMinimumSize(new Dimension(500, 25));
    scroll_.setPreferredSize(new Dimension(500, 60));
    mainPanel_.add(scroll_, BorderLayout.CENTER);

    // check init data to detect prefix as first entry (if any)
    Object[] init = propertyType.getInitData();
    // The first init data entry, if present, must be a String; it becomes the index prefix and
    // replaces any earlier setPrefix value.
    if (init != null && init.length > 0)
    {
      prefix_ = (String) init[0];
    }
  }

  public boolean isValid()
  {
    return true;
  }

  /**
   * Ignores propertyType and only reapplies the value.
   */
  public void reset(PropertyType propertyType, List<T> value)
  {
    setValue(value);
  }

  /**
   * Associate the object to the property
   *
   * @param userObj the reference to a user object
   */
  public void setUserObject(Object userObj)
  {
    userObject_ = userObj;
  }

  /**
   * Specify index prefix
   *
   * @param prefix text shown before the position of each list entry
   */
  public void setPrefix (String prefix)
  {
    prefix_ = prefix;
  }

  /**
   * Sets the list of parent tables to check
   *
   * @param value list of parent tables
   */
  @SuppressWarnings({"unchecked"})
  public void setValue(List<T> value)
  {
    // update GUI to show the right values
    GaiaListModel<T> model = new GaiaListModel<T>(new ArrayList<T>(0));
    parentTableList_.setModel(model);
    // Keeps the caller's list reference itself, so getValue returns that same list.
    parentTable_ = value;
    // Null and empty are treated alike: "No" is selected and the list is hidden.
    if (value != null && value.size() > 0)
    {
      yesButton_.setSelected(true);
      // Entries are added to a fresh model, so earlier values are not kept; the empty branch
      // leaves the fresh model empty.
      model.addAll(value);
      scroll_.setVisible(true);
    }
    else
    {
      noButton_.setSelected(true);
      scroll_.setVisible(false);
    }
  }

  /**
   * Renderer for list items, prefixed with their position when a prefix is set
   */
  private class ListRenderer extends DefaultListCellRenderer
  {
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // Positions are one-based: index 0 with prefix "T" is shown as "T1: value".
      int pos = index + 1;
      if (prefix_.length() > 0)
      {
        // A null list entry would throw here, because toString is called on the value.
        setText(prefix_ + pos + ": " + value.toString());
      }
      else
      {
        setText(value.toString());
      }
      return this;
    }
  }
}
