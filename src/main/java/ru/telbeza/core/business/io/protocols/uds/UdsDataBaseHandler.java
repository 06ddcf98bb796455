/*
 * Fills a FilteringContent with three filter groups: buildCommandBuilderFiltering sets three
 * action lists, in type, version, ident order, each left empty, and buildFilteringConfigs sets
 * three config maps in the same count, each with STYLE false.
 */
package ru.telbeza.core.business.io.protocols.uds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

public final class UdsDataBaseHandler {

    private UdsDataBaseHandler() {
    }

    public static void buildCommandBuilderFiltering(String projectName, FilteringContent fc, UdsDataBase database) {

        // Outer order is type, version, ident; the inner lists are created empty and stay empty.
        List<List<CommandBuilder>> list = new ArrayList<>(3);
        List<CommandBuilder> typeActions = new ArrayList<>(0);

        List<CommandBuilder> versionActions = new ArrayList<>(1);

        List<CommandBuilder> identActions = new ArrayList<>(1);

        list.add(typeActions);
        list.add(versionActions);
        list.add(identActions);

        fc.setActionsList(list);
    }

    public static void buildFilteringConfigs(FilteringContent fc) {

        // A separate map is made for each of the three entries, so changing one entry's config
        // does not affect the others.
        final List<Map<FilteringContent.ConfigKeys, Boolean>> configList = new ArrayList<>(3);

        Map<FilteringContent.ConfigKeys, Boolean> config = new HashMap<>();
        config.put(FilteringContent.ConfigKeys.STYLE, false);
        configList.add(config);

        config = new HashMap<>();
        config.put(FilteringContent.ConfigKeys.STYLE, false);
        configList.add(config);

        config = new HashMap<>();
        config.put(FilteringContent.ConfigKeys.STYLE, false);
        configList.add(config);

        fc.setConfigsList(configList);

    }

}
