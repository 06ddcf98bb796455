/*
 * Describes a command that can be offered for a context. Subclasses decide whether it applies and
 * build the CommandI instances, while this base holds a translated label and description, an image
 * and a command class string. Equality and hashing use label, description and command class
 * together, so two builders that match on those three behave as the same key in sets and maps.
 * Ordering follows one sort property that is held statically and shared by all builders; it is set
 * through setSortProperty and defaults to name on the first comparison.
 */
package ru.telbeza.core.foundation.command;

import java.awt.Image;

import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.component.chooser.ValueDecoratorI;
import ru.telbeza.utils.Translator;

public abstract class CommandBuilder implements Comparable<CommandBuilder>
{
  /**
   * Shared by every instance, so changing it reorders all builders at once. It stays null until it
   * is set or until compareTo first runs.
   */
  private static ValueDecoratorI.SortableProperty sortKey_;
  private String description_;
  private String label_;
  private Image image_;
  /**
   * Defaults to "Command". It takes part in equals and serves as the sort key for CATEGORY.
   */
  private String commandClass_ = "Command";


  public static void setSortProperty(final ValueDecoratorI.SortableProperty property)
  {
    sortKey_ = property;
  }


  /**
   * Default initialization does nothing and return Status.success. Could be overridden to provide some configuration
   */
  public Status init(final GBeanI config)
  {
    return Status.fromSuccess();
  }


  /**
   * Default implementation returns null. This method could be useful if you want to return config to put into the GBean later.
   * @return null
   */
  public GBeanI getConfig()
  {
    return null;
  }


  public abstract boolean isApplicableTo(ContextI context);


  public abstract CommandI buildCommand(final ContextI context);


  public abstract KeyStroke getKeyStroke();


  /**
   * The base answer shows the command in every context; subclasses may narrow it.
   */
  public boolean isCommandVisible(final ContextI context)
  {
    return true;
  }


  public Status updateFromContext(final ContextI context)
  {
    return Status.fromSuccess();
  }


  public String getDescription()
  {
    return description_;
  }


  public void setDescription(String desc)
  {
    // The translated text is stored, so getDescription returns that rather than the argument.
    description_ = Translator.translate(desc);
  }


  public String getLabel()
  {
    return label_;
  }

  public void setLabel(String label)
  {
    // As with the description, the translated label is kept, and toString returns it too.
    label_ = Translator.translate(label);
  }

  public Image getImage()
  {
    return image_;
  }


  public void setImage(Image image)
  {
    this.image_ = image;
  }


  public void setCommandClass(final String commandClass)
  {
    commandClass_ = commandClass;
  }


  public String getCommandClass()
  {
    return commandClass_;
  }


  @Override
  public String toString()
  {
    return label_;
  }


  @Override
  public boolean equals(final Object obj)
  {
    if (obj == this)
    {
      return true;
    }

    if (obj instanceof CommandBuilder)
    {
      final CommandBuilder cmd = (CommandBuilder) obj;
      // Each of the three properties matches when both values are null or both are equal strings.
      // The == test settles the null case before equals is called.
      if ((getLabel() == cmd.getLabel() || getLabel() != null && getLabel().equals(cmd.getLabel())) && (getDescription() == cmd.getDescription() || getDescription() != null && getDescription().equals(cmd.getDescription())) && (getCommandClass() == cmd.getCommandClass() || getCommandClass() != null && getCommandClass().equals(cmd.getCommandClass())))
      {
        return true;
      }
    }

    return false;
  }


  @Override
  public int hashCode()
  {
    // Null properties are skipped rather than hashed, which keeps the hash consistent with equals.
    // With all three null the result is the seed 721513901 itself.
    int h = 721513901;
    h = updateHashCode(getLabel(), h);
    h = updateHashCode(getDescription(), h);
    h = updateHashCode(getCommandClass(), h);
    return h;
  }


  private int updateHashCode(String s, int h)
  {
    // Example: seed h and label "A" (hash 65) give h * 31 + 65, and int overflow wraps silently.
    return s == null ? h : h * 31 + s.hashCode();
  }


  public int compareTo(final CommandBuilder o)
  {
    if (sortKey_ == null)
    {
      // Lazy default: the first comparison with no property set fixes NAME for all later
      // comparisons as well.
      sortKey_ = ValueDecoratorI.SortableProperty.NAME;
    }

    Comparable first = null;
    Comparable second = null;

    if (sortKey_ == ValueDecoratorI.SortableProperty.NAME)
    {
      first = getLabel();
      second = o.getLabel();
    }
    else if (sortKey_ == ValueDecoratorI.SortableProperty.INFOLINE)
    {
      first = getDescription();
      second = o.getDescription();
    }
    else if (sortKey_ == ValueDecoratorI.SortableProperty.CATEGORY)
    {
      first = getCommandClass();
      second = o.getCommandClass();
    }
    else
    {
      // A sort property other than the three handled here makes the receiver compare as smaller
      // than any other builder.
      return -1;
    }
    // A null label, description or command class sorts before any non-null value.
    if (first == null || second == null)
    {
      return first == second ? 0 : (first == null ? -1 : 1);
    }
    // Strings compare lexicographically and case-sensitively. For example, "Zoom" sorts before
    // "copy" because uppercase letters come first.
    return first.compareTo(second);
  }
}
