/*
 * Holds spreadsheet plugins keyed by getPluginName in a LinkedHashMap, so iteration follows
 * insertion order, and updateModel forwards a new table model to each plugin in that order.
 */
package ru.telbeza.core.component.spreadsheet;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SpreadSheetPluginManager {
    private Map<String, SpreadSheetPluginI> plugins_ = new LinkedHashMap<String, SpreadSheetPluginI>();

    public boolean isEmpty() {

        return plugins_.isEmpty();
    }

    public void addPlugin(SpreadSheetPluginI plugin) {

        // A plugin whose name is already registered replaces the earlier one but keeps that
        // entry's position in iteration.
        plugins_.put(plugin.getPluginName(), plugin);

    }

    public SpreadSheetPluginI getPlugin(String pluginName) {

        return plugins_.get(pluginName);
    }

    public Iterator<String> pluginNameIterator() {

        return plugins_.keySet().iterator();
    }

    public void updateModel(final SpreadSheetTableModel tableModel) {
        Iterator<String> it = pluginNameIterator();
        SpreadSheetPluginI plugin;
        while (it.hasNext()) {
            plugin = getPlugin(it.next());
            plugin.updateModel(tableModel);
        }
    }
}
