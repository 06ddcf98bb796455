/*
 * Edits a property whose value is one item picked from a drop-down list whose items come from an
 * ItemProvider in the property type's init data. init builds the combo box once through
 * initWidgets, while reset gives the same combo a fresh model. In both cases listListener_ sits on
 * the current model, refreshes the buttons and notifies the observer when its contents change.
 * When the type's second init value is true, add and delete buttons and a renaming editor are
 * created. updateButtons then allows text editing and deletion only for items the provider reports
 * as editable.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import ru.telbeza.core.foundation.common.ValueFormatter;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.editors.swing.util.ItemProvider;
import ru.telbeza.core.foundation.common.property.editors.swing.util.PluggableComboBoxModel;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

public class MonoselectionEditor implements PropertyEditorI {
  private JPanel panel_ = new JPanel();
  private JComboBox combo_;
  private JButton addButton_;
  private JButton delButton_;
  private PropertyEditorObserverI master_;
  private Object userObject_;
  private ItemProvider provider_;

  public JComboBox getCombo_() {
    return combo_;
  }

  /**
   * Called only from initWidgets when combo_ is first created, so the popup listener is registered
   * once per editor.
   */
  private void tweakUI() {
    combo_.setMinimumSize(new Dimension(20, 20));
    combo_.addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        JComboBox box = (JComboBox) e.getSource();
        // widen the popup to the combo's preferred width when the combo is narrower
        Object comp = box.getUI().getAccessibleChild(box, 0);
        // In the basic Swing combo UI the first accessible child is the popup; anything else fails
        // the instanceof check and the popup is left as it is.
        if (comp instanceof JPopupMenu) {
          JComponent scrollPane = (JComponent) ((JPopupMenu) comp).getComponent(0);
          Dimension size = new Dimension();
          size.width = box.getPreferredSize().width;
          // Example: the combo prefers 500 pixels (set in init) but is laid out 300 wide, so the
          // popup's scroll pane becomes 500 wide and keeps its own preferred height; a combo
          // already at full width is left alone.
          if (size.width > box.getWidth()) {
            size.height = scrollPane.getPreferredSize().height;
            scrollPane.setPreferredSize(size);
            scrollPane.setMaximumSize(size);
          }
        }
      }
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {}
      public void popupMenuCanceled(PopupMenuEvent e) {}
    });
  }

  public Object getValue () {
    return combo_.getSelectedItem();
  }

  /**
   * If getIndexOf gives -1, JComboBox.setSelectedIndex(-1) clears the selection, which makes
   * isValid return false.
   */
  public void setValue (Object o) {
    PluggableComboBoxModel comboModel = (PluggableComboBoxModel)
                                        combo_.getModel();
    combo_.setSelectedIndex(comboModel.getIndexOf(o));
  }

  public void setEditable (boolean editable) {
    combo_.setEditable(editable);
  }

  public boolean isValid () {
    return combo_.getSelectedItem() != null;
  }

  public void allowEdition (boolean b) {
    combo_.setEnabled(b);
  }

  public Component getEditorComponent () {
    return panel_;
  }

  /**
   * master_ is set first because listListener_ calls it. initWidgets must run before the listener
   * is attached because it creates combo_ and its model. The 500-pixel preferred width also drives
   * the popup widening in tweakUI.
   */
  public void init (PropertyEditorObserverI observer, PropertyType pt,
                    Object parentGUI) {
    master_ = observer;
    initWidgets(pt);
    combo_.getModel().addListDataListener(listListener_);
    panel_.setLayout(new BoxLayout(panel_, BoxLayout.LINE_AXIS));
    panel_.add(combo_);
    combo_.setPreferredSize(new Dimension(500, 25));
    combo_.setMinimumSize  (new Dimension(500, 25));

    // The buttons exist only if the first initWidgets call saw the editable flag set.
    if (addButton_ != null && delButton_ != null) {
      panel_.add(addButton_);
      panel_.add(delButton_);
    }
  }

  /**
   * Detaches listListener_ from the old model, so swapping the model and restoring the value do
   * not notify the observer, then attaches it to the new model. The combo, renderer, buttons and
   * value editor from the first initWidgets stay; only the model and editable flag are renewed.
   */
  public void reset (PropertyType pt, Object value) {
    combo_.getModel().removeListDataListener(listListener_);
    initWidgets(pt);
    setValue(value);
    combo_.getModel().addListDataListener(listListener_);
  }

  private void initWidgets (PropertyType pt) {
    // Init data is positional: index 0 holds the ItemProvider, index 1 an optional Boolean
    // editable flag, where null means not editable.
    provider_ = (ItemProvider) pt.getInitData()[0];
    Boolean editableO = (Boolean) pt.getInitData()[1];
    ValueFormatter formatter = pt.getFormatter();

    boolean editable = false;
    if (editableO != null) {
      editable = editableO.booleanValue();
    }
    // Kept so updateButtons can combine it with each selected item's own editability.
    editable_ = editable;

    // A new model is built on every call. The button listeners read comboModel_ when clicked, so
    // after reset they act on the new model.
    comboModel_ = new PluggableComboBoxModel(provider_);

    if (combo_ == null) {
      combo_ = new JComboBox(comboModel_);
      tweakUI();

      setEditable(editable);

      if (editable) {
        addButton_ = new JButton(ImageIconService.getGaiaIcon("add.png"));
        delButton_ = new JButton(ImageIconService.getGaiaIcon("delete.png"));

        addButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        delButton_.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        addButton_.addActionListener(new ActionListener() {
          public void actionPerformed (ActionEvent e) {
            // The provider creates and stores the item, then the model selects it, and
            // updateButtons reflects whether it can be edited or deleted.
            Object item = provider_.createNewItem();
            provider_.addItem(item);
            comboModel_.setSelectedItem(item);
            updateButtons();
          }
        });
        delButton_.addActionListener(new ActionListener() {
          public void actionPerformed (ActionEvent e) {
            comboModel_.removeElement(comboModel_.getSelectedItem());
            updateButtons();
          }
        });
        // Wraps the combo's default editor so typed text renames the selected item instead of
        // replacing it with a string.
        combo_.setEditor(new ValueEditor(combo_.getEditor(), provider_));
      }

      if (formatter != null) {
        // Without a formatter the combo keeps its default renderer.
        combo_.setRenderer(new Renderer(formatter));
      }
    } else {
      combo_.setModel(comboModel_);
      setEditable(editable);
    }
  }

  private ListDataListener listListener_ = new ListDataListener() {
    // Swing combo box models report selection changes as contentsChanged, so this is where a new
    // choice reaches the observer; plain additions and removals do not notify.
    public void contentsChanged(ListDataEvent e) {
      updateButtons();
      master_.notifyUpdate(MonoselectionEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
    }

    public void intervalAdded(ListDataEvent e) {}
    public void intervalRemoved(ListDataEvent e) {}
  };
  private PluggableComboBoxModel comboModel_;
  private boolean editable_;

  /**
   * Example: editable_ true but the selected item read-only gives a non-editable combo and a
   * disabled delete button; with editable_ false the combo is never editable.
   */
  private void updateButtons() {
    boolean itemIsEditable = provider_.isItemEditable(comboModel_.getSelectedItem());
    combo_.setEditable(editable_ && itemIsEditable);
    if (delButton_ != null) {
      delButton_.setEnabled(itemIsEditable);
    }
  }

  public boolean hasFixedHeight () {
    return true;
  }

  public Object getUserObject () {
    return userObject_;
  }

  public void setUserObject (Object userObj) {
    userObject_ = userObj;
  }

  public Component[] getCustomComponents () {
    return new Component[0];
  }

  // renderer for combo box items
  private static class Renderer extends JLabel implements ListCellRenderer {
    private ValueFormatter formatter_;

    /**
     * Both borders below are 1 pixel wide, so cell text does not shift when focus moves between
     * cells.
     */
    private final static Color BG_COLOR_SELECTED = new Color(200, 200, 222);
    private final static Border BORDER_FOCUS =
        BorderFactory.createLineBorder(new Color(28, 228, 88), 1);
    private final static Border BORDER_NO_FOCUS =
        BorderFactory.createEmptyBorder(1, 1, 1, 1);

    Renderer (ValueFormatter formatter) {
      formatter_ = formatter;
      setOpaque(true);
    }

    public Component getListCellRendererComponent (JList list, Object value,
        int index, boolean isSelected, boolean cellHasFocus) {
      // A null value renders as an empty cell with no icon, and the formatter is not called.
      setText((value == null) ? "" : formatter_.getDisplayableText(value));
      setIcon((value == null) ? null : formatter_.getDisplayableImage(value));
      setBackground((isSelected) ? BG_COLOR_SELECTED : list.getBackground());
      setBorder((cellHasFocus) ? BORDER_FOCUS : BORDER_NO_FOCUS);
      return this;
    }
  }

  // custom combo box editor
  private static class ValueEditor implements ComboBoxEditor {
    private Object item_;
    private ItemProvider provider_;
    private ComboBoxEditor delegate_;

    ValueEditor (ComboBoxEditor delegate, ItemProvider provider) {
      provider_ = provider;
      delegate_ = delegate;
    }

    public void addActionListener (ActionListener l) {
      delegate_.addActionListener(l);
    }

    public Component getEditorComponent () {
      return delegate_.getEditorComponent();
    }

    public void removeActionListener (ActionListener l) {
      delegate_.removeActionListener(l);
    }

    public void selectAll () {
      delegate_.selectAll();
    }

    /**
     * Returns the stored item object rather than the typed text, so the selection stays a provider
     * item. If the text differs from the item's current name, the provider renames the item first.
     */
    public Object getItem () {
      String name = (String) delegate_.getItem();
      if (!name.equals(provider_.getItemName(item_))) {
        provider_.setItemName(item_, name);
      }
      return item_;
    }

    /**
     * The text field shows the provider's name for the item, and the object is kept in item_ for
     * getItem.
     */
    public void setItem (Object anObject) {
      item_ = anObject;
      String name = provider_.getItemName(anObject);
      delegate_.setItem(name);
    }
  }
}
