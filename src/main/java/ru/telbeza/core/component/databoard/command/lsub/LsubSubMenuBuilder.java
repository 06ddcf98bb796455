/*
 * Builds one submenu listing the commands of a single parameter class. On each call it reads that
 * class's list from the manager, sorts it by label in place, and makes one command per entry with
 * its label and parameter string. The default command gets an icon. Both setters must be called
 * before commands are built.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.MultiCommandMenuItemBuilder;
import ru.telbeza.core.foundation.service.icons.ImageIconService;

public class LsubSubMenuBuilder extends MultiCommandMenuItemBuilder {

    private LsubParamMgr lsubMgr_;

    private String paramClass_;

    /**
     * Set the LsubParamMgr instance to the sub menu
     * param lsubMgr the instance of LsubParamMgr
     */
    public void setLsubParamMgr(final LsubParamMgr lsubMgr) {
        lsubMgr_ = lsubMgr;
    }


    /**
     * Set the parameter class whose commands are listed in this sub menu
     * param paramclass the class name
     */
    public void setParamClass(final String paramclass) {
        paramClass_ = paramclass;
    }

   @Override
    public CommandBuilder[] getCommandBuilders(final ContextI context) {
        Map<String, List<LsubParam>> lsubParams = lsubMgr_.getParameters();
        List<LsubParam> paramList = lsubParams.get(paramClass_);
        // Sorts the manager's live list, so the order stored in the manager changes too.
        Collections.sort(paramList);
        CommandBuilder[] commandBuilder = new CommandBuilder[paramList.size()];
        int i = 0;
        for (LsubParam p : paramList) {

            LsubCommandBuilder lsubCmdBuilder = new LsubCommandBuilder();
            lsubCmdBuilder.setLabel(p.getLabel());
            LsubParam defaultlsub = lsubMgr_.getDefaultLsub();
            // Matched by label, since LsubParam.equals compares labels only.
            if (defaultlsub != null && defaultlsub.equals(p)) { // The command is the default one
                lsubCmdBuilder.setImage(ImageIconService.getGaiaIcon("red_gear.png").getImage());
            }
            lsubCmdBuilder.setParametersCommand(p.getParam());
            commandBuilder[i] = lsubCmdBuilder;
            i++;
        }
        return commandBuilder;
    }

    @Override
    public Map<KeyStroke, Action> getKeyActionMap(final ContextI context) {
        // A new empty map on each call, so these entries have no key shortcuts.
        return new HashMap<KeyStroke, Action>();
    }

}
