/*
 * Fills a FilteringContent with per-column actions and display configs for the three columns type,
 * version and ident, in the same order SdsDataBase.getFilteringContent uses for its maps. The type
 * column gets no action, the version and ident columns each get one
 * SdsDeleteIdentVersionCommandBuilder, and all three configs set STYLE to false.
 */
package ru.telbeza.core.business.io.protocols.sds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.component.filtering.FilteringContent.ConfigKeys;

public final class SdsDataBaseHandler {

    /**
     * List positions must line up with the column order; the builder flag is false for version and
     * true for ident, and projectName is not used here.
     */
    public static void buildCommandBuilderFiltering(String projectName, FilteringContent fc) {
        List<List<CommandBuilder>> list = new ArrayList<List<CommandBuilder>>(3);
	List<CommandBuilder> typeActions = new ArrayList<CommandBuilder>(0);
        List<CommandBuilder> versionActions = new ArrayList<CommandBuilder>(1);
        versionActions.add(new SdsDeleteIdentVersionCommandBuilder(false));
        List<CommandBuilder> identActions = new ArrayList<CommandBuilder>(1);
        identActions.add(new SdsDeleteIdentVersionCommandBuilder(true));
	list.add(typeActions);
        list.add(versionActions);
        list.add(identActions);
        fc.setActionsList(list);
    }

	
	public static void buildFilteringConfigs(FilteringContent fc) {
		// Config for Type, Version, Ident
        List<Map<ConfigKeys, Boolean>> configList = new ArrayList<Map<ConfigKeys, Boolean>>(3);
        // A separate map is created per column, so changing one column's config does not change
        // the others.
        Map<ConfigKeys, Boolean> config = new HashMap<ConfigKeys, Boolean>();
        config.put(ConfigKeys.STYLE, false);
        configList.add(config);
        config = new HashMap<ConfigKeys, Boolean>();
        config.put(ConfigKeys.STYLE, false);
        configList.add(config);
        config = new HashMap<ConfigKeys, Boolean>();
        config.put(ConfigKeys.STYLE, false);
        configList.add(config);
        fc.setConfigsList(configList);
	}
}
