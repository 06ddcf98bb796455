package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.utils.Translator;

/**
 * Builder of nested menu entry, conatining sub-entries as the one or more
 * sub-menu entries.
 * 
 */
public class NestedMenuEntryBuilder implements MenuEntryBuilderI {

  /** the lists of underlined menu entry builder */
  private List<MenuEntryBuilderI> menuEntryBuilderList_;
  /** the label text of nested menu */
  private String label_; 

  /**
   * Constructor
   * 
   * @param menuEntryBuilderList
   *          the lists of underlined menu entry builder
   * @param label
   *          the label text of nested menu
   */
  public NestedMenuEntryBuilder (List<MenuEntryBuilderI> menuEntryBuilderList,
      String label) {
    menuEntryBuilderList_ = menuEntryBuilderList;
    label_ = label;
  }

  @Override
  public Component buildMenuEntry(ContextI context) {
    // Each call builds a new submenu whose children come from the builders in list order, so menu
    // item order follows the list order. An empty list yields an empty submenu.
    JMenu submenu = new JMenu(Translator.translate(label_));
    int menuEntryCount = menuEntryBuilderList_.size();
    for (int i = 0; i < menuEntryCount; ++i) {
      MenuEntryBuilderI menuEntryBuilder = menuEntryBuilderList_.get(i);
      Component menuEntry = menuEntryBuilder.buildMenuEntry(context);
      if (menuEntry != null) {
        submenu.add(menuEntry);
      }
    }
    return submenu;
  }

  @Override
  public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
    // Sub-maps are merged in list order, so when two builders bind the same key stroke, the later
    // builder's action wins.
    Map<KeyStroke, Action> keyAction = new HashMap<>();
	  for (MenuEntryBuilderI builderI : menuEntryBuilderList_) {
	    Map<KeyStroke, Action> subKeyAction = builderI.getKeyActionMap(context);
	    keyAction.putAll(subKeyAction);
    }
	  return keyAction;
  }
}
