/*
 * Fills a FilteringContent with one action list and one display setting per column, in the same
 * type, version, ident order that WzDataBase uses for its columns. Type gets no actions, while
 * version and ident each get one delete builder, with flag false for version and true for ident.
 * All three columns get STYLE set to false.
 */
package ru.telbeza.core.business.io.protocols.wz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

public final class WzDataBaseHandler {

    public static void buildCommandBuilderFiltering(String projectName, FilteringContent fc, 
            WzDataBase database) {
        
        List<List<CommandBuilder>> list = new ArrayList<List<CommandBuilder>>(3);
        List<CommandBuilder> typeActions = new ArrayList<CommandBuilder>(0);
        List<CommandBuilder> versionActions = new ArrayList<CommandBuilder>(1);
        versionActions.add(new WzDeleteIdentVersionCommandBuilder(false));
        List<CommandBuilder> identActions = new ArrayList<CommandBuilder>(1);
        identActions.add(new WzDeleteIdentVersionCommandBuilder(true));

        // The position in this list selects the column, so the order must stay type, version,
        // ident.
        list.add(typeActions);
        list.add(versionActions);
        list.add(identActions);
        fc.setActionsList(list);
    }

    public static void buildFilteringConfigs(FilteringContent fc) {

        List<Map<FilteringContent.ConfigKeys, Boolean>> configList = 
            new ArrayList<Map<FilteringContent.ConfigKeys, Boolean>>(3);
        
        Map<FilteringContent.ConfigKeys, Boolean> config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
        config.put(FilteringContent.ConfigKeys.STYLE, false);
        configList.add(config);

        // configuration for version
        config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
        config.put(FilteringContent.ConfigKeys.STYLE, false);
        configList.add(config);

        // configuration for ident
        config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
        config.put(FilteringContent.ConfigKeys.STYLE, false);
        configList.add(config);

        fc.setConfigsList(configList);
    }
}
