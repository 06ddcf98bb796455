package ru.telbeza.core.foundation.component.menumanager;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;

/**
 * The builder appendix of MenuEntryBuilder class, indicating that menu item
 * should be followed by the separator
 * 
 */
public class SeparatorBuilder implements MenuEntryBuilderI {

  /** the default instance */
  public static final SeparatorBuilder INSTANCE = new SeparatorBuilder();

  @Override
  public Component buildMenuEntry(ContextI context) {
    // A new separator is built on each call because a Swing component can have only one parent, so
    // a shared instance could not sit in two menus.
    return new JSeparator();
  }

  @Override
  public Map<KeyStroke, Action> getKeyActionMap(ContextI context) {
    // A separator binds no keys. A fresh mutable map is returned so that callers merging with
    // putAll never touch shared state.
    return new HashMap<>(0);
  }
}
