/*
 * Builds a hierarchical menu from the LsubParamMgr taken from the context: one submenu per
 * parameter class, then a separator, a manager command entry and an update command entry. The
 * constructor links a CheckModifLsubConfigTask and an UpdateLsubParamCommandBuilder to each other.
 * It then schedules the check every two hours, and a ReloadLsubParamConfigTask daily at 04:00
 * starting the next day. Menu entries are rebuilt on every call from the manager's current map.
 */
package ru.telbeza.core.component.databoard.command.lsub;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.HierarchicalMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.menumanager.SeparatorBuilder;

public class LsubMenuBuilder extends HierarchicalMenuItemBuilder {

    /**
     * 24 hours in milliseconds, 86,400,000, small enough to be computed in int before widening to
     * long.
     */
    private static final long fONCE_PER_DAY = 1000 * 60 * 60 * 24;

    private static final int fONE_DAY = 1;

    private static final int fFOUR_AM = 4;

    private static final int fZERO_MINUTES = 0;

    private UpdateLsubParamCommandBuilder updateLsubParamCommandBuilder_;

    private CheckModifLsubConfigTask lsubCheckTask_;



    public LsubMenuBuilder() {
        super();
        initUpdateLsub();
    }

    @Override
    public MenuEntryBuilderI[] getMenuEntryBuilders(final ContextI context) {
        LsubParamMgr lsubMgr = context.getInput(LsubParamMgr.class);
        Map<String, List<LsubParam>> lsubParams = lsubMgr.getParameters();
        // Three extra slots hold the fixed tail. With two classes the array has length 5: submenus
        // at 0 and 1, the separator at 2, the manager entry at 3 and the update entry at 4.
        MenuEntryBuilderI[] menuBuilder = new MenuEntryBuilderI[lsubParams.size() + 3];
        int i = 0;
        for (String key : lsubParams.keySet()) {
            LsubSubMenuBuilder lsubSubMenuBuilder = new LsubSubMenuBuilder();
            lsubSubMenuBuilder.setLabel(key);
            lsubSubMenuBuilder.setParamClass(key);
            lsubSubMenuBuilder.setLsubParamMgr(lsubMgr);
            menuBuilder[i] = lsubSubMenuBuilder;
            i++;
        }
        menuBuilder[i] = new SeparatorBuilder();
        i++;
        LsubManagerCommandBuilder cmdB = new LsubManagerCommandBuilder();
        menuBuilder[i] = CommandMenuItemBuilder.make(cmdB);
        i++;
        menuBuilder[i] = CommandMenuItemBuilder.make(updateLsubParamCommandBuilder_);
        return menuBuilder;
    }

    /**
     * Returns the key actions of the command manager entry (the next to last menu entry).
     */
    @Override
    public Map<KeyStroke, Action> getKeyActionMap(final ContextI context) {
        // Builds the whole array, submenu builders included, just to read one entry, so this
        // depends on the tail layout built above.
        MenuEntryBuilderI[] menuBdArray = getMenuEntryBuilders(context);
        return menuBdArray[menuBdArray.length - 2].getKeyActionMap(context);
    }

    private void initUpdateLsub() {
        lsubCheckTask_ = new CheckModifLsubConfigTask();
        updateLsubParamCommandBuilder_ = new UpdateLsubParamCommandBuilder(lsubCheckTask_);
        lsubCheckTask_.setUpdateLsubCommandBuilder(updateLsubParamCommandBuilder_);
        // On lance le solliciteur toutes les 2 heures
        Timer t = new Timer();
        // The first run is also delayed by 7,200,000 ms. A Timer runs all its tasks on one thread,
        // so this task and the daily reload never overlap.
        t.scheduleAtFixedRate(lsubCheckTask_, 2 * 60 * 60 * 1000, 2 * 60 * 60 * 1000); // lsubCheckTask répété toutes les 2 heures
        Calendar tomorrow = new GregorianCalendar();
        tomorrow.add(Calendar.DAY_OF_MONTH, fONE_DAY);
        // Tomorrow at 04:00:00 local time. Adding a day rolls over months, so a build at 15:30 on
        // the 31st first reloads at 04:00 on the 1st.
        Calendar result = new GregorianCalendar(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH),
            fFOUR_AM, fZERO_MINUTES);
        // On lance la tache de rechargement de configuration
        t.scheduleAtFixedRate(new ReloadLsubParamConfigTask(lsubCheckTask_), result.getTime(), fONCE_PER_DAY);
    }

}
