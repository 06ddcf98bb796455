/*
 * Fills a filtering content with per-element actions and display configs. It builds one entry per
 * element ID, in the same order, so the indexes line up with the element list.
 */
package ru.telbeza.core.integration.protocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

/** This class helps to define the default filtering properties. */
public class AdaptorDatabaseHandler {
	public static void buildCommandBuilderFiltering(List<String> urikeys,
			String projectName, FilteringContent fc) {
		List<List<CommandBuilder>> list = new ArrayList<List<CommandBuilder>>();

		for (int i = 0; i < fc.getElementIDList().size(); i++) {

			List<CommandBuilder> l = new ArrayList<CommandBuilder>();

			// Only IDs that are also URI keys get a delete action. Other IDs get an empty list so
			// that the index alignment still holds.
			if (urikeys.contains(fc.getElementIDList().get(i))) {
				l.add(new AdaptorDeleteCommandBuilder(fc.getElementIDList()
						.get(i)));
			}

			list.add(l);

		}
		fc.setActionsList(list);
	}

	public static void buildFilteringConfigs(FilteringContent fc) {
		List<Map<FilteringContent.ConfigKeys, Boolean>> configList = new ArrayList<Map<FilteringContent.ConfigKeys, Boolean>>();

		for (int i = 0; i < fc.getElementIDList().size(); i++) {
			Map<FilteringContent.ConfigKeys, Boolean> config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
			// Every element is configured with STYLE switched off.
			config.put(FilteringContent.ConfigKeys.STYLE, false);
			configList.add(config);
		}

		fc.setConfigsList(configList);

	}

}
