/*
 * Supplies the "create new element" submenu with four entries. The first three are commands that
 * create a folder (node type "process"), a balloon and a parameter, each labelled and described
 * from translated keys. The fourth is a separate file-job submenu built by NewFileMenuBuilder.
 */
package ru.telbeza.planner.component.flow.command;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.HierarchicalMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.tree.BrowserModel;
import ru.telbeza.utils.Translator;

public class NewElementMenuBuilder extends HierarchicalMenuItemBuilder
{
  /**
   * Translated once when the class loads, so these two parts of each description keep the language
   * that was active at that time.
   */
  private static String MESS1 = Translator.translate("CREATE_A_NEW");
  private static String MESS2 = " " + Translator.translate("ELEMENT").toLowerCase();

  @Override
  public Map<KeyStroke, Action> getKeyActionMap(ContextI context)
  {
    // No keyboard shortcuts; a new empty map is returned on each call.
    return new HashMap<KeyStroke, Action>();
  }

  @Override
  public MenuEntryBuilderI[] getMenuEntryBuilders(ContextI context)
  {
    // The array order sets the menu order: folder, balloon, parameter, file job.
    MenuEntryBuilderI[] menuBuilder = new MenuEntryBuilderI[4];
    // Icons come from the BrowserModel in the context; without one, the three command entries have
    // no image.
    BrowserModel bModel = context.getInput(BrowserModel.class);

    // The constructor argument is the type of node the command creates; the folder entry creates a
    // "process" node.
    NewNodeCommandBuilder folderCmdBuilder = new NewNodeCommandBuilder("process");
    String FOLDER = Translator.translate("FOLDER");

    folderCmdBuilder.setLabel(FOLDER);
    folderCmdBuilder.setDescription(MESS1 + " " + MESS2 + ": " + FOLDER.toLowerCase());
    if (bModel != null)
      folderCmdBuilder.setImage(bModel.getIcon("folder").getImage());

    menuBuilder[0] = CommandMenuItemBuilder.make(folderCmdBuilder);

    NewNodeCommandBuilder balloonCmdBuilder = new NewNodeCommandBuilder("balloon");
    String BALOON = Translator.translate("BALLOON");

    balloonCmdBuilder.setLabel(BALOON);
    balloonCmdBuilder.setDescription(MESS1 + " " + MESS2 + ": " +  BALOON.toLowerCase());
    if (bModel != null)
      balloonCmdBuilder.setImage(bModel.getIcon("balloon").getImage());

    menuBuilder[1] = CommandMenuItemBuilder.make(balloonCmdBuilder);

    NewNodeCommandBuilder parameterCmdBuilder = new NewNodeCommandBuilder("parameter");
    String PARAMETER = Translator.translate("PARAMETER");

    parameterCmdBuilder.setLabel(PARAMETER);
    parameterCmdBuilder.setDescription(MESS1 + " " + MESS2 + ": " + PARAMETER.toLowerCase());
    if (bModel != null)
      parameterCmdBuilder.setImage(bModel.getIcon("parameter").getImage());

    menuBuilder[2] = CommandMenuItemBuilder.make(parameterCmdBuilder);

    NewFileMenuBuilder fileMenuBuilder = new NewFileMenuBuilder();
    fileMenuBuilder.setLabel(Translator.translate("FILE_JOB"));
    fileMenuBuilder.setIcon(ImageIconService.getGaiaIcon("new.png").getImage());
    // Unlike the three command entries, this entry is a nested menu builder with its own label and
    // icon.
    menuBuilder[3] = fileMenuBuilder;

    return menuBuilder;
  }
}
