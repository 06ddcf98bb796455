package ru.telbeza.core.business.io.protocols.xps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.elementviewer.ChildProviderI;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

/**
 * Ce qu'il faut au panneau de filtrage pour une base XPS : les commandes de chaque colonne (Data Type, Version,
 * Ident), leurs options, et les tables d'une version.
 */
public final class XpsDataBaseHandler {

	private XpsDataBaseHandler() {
	}

	/**
	 * Commandes par colonne : aucune pour Data Type ; pour Version, suppression, suppression par propriété,
	 * renommage, création et édition de vue ; pour Ident, suppression et renommage.
	 *
	 * @param projectName le projet XPS
	 * @param fc le composant de filtrage
	 * @param database la base XPS (les commandes la retrouvent dans leur contexte)
	 */
	public static void buildCommandBuilderFiltering(String projectName, FilteringContent fc, XpsDataBase database) {
		// One entry per column, indexed Data Type, Version, Ident; the order must match the
		// panel's columns.
		List<List<CommandBuilder>> list = new ArrayList<List<CommandBuilder>>(3);
		// Data Type gets an empty list, not null.
		list.add(new ArrayList<CommandBuilder>(0));
		list.add(Arrays.<CommandBuilder>asList(new DeleteVersionCommandBuilder(), new DeleteVersionByPropertyCommandBuilder(),
				new RenameVersionCommandBuilder(), new CreateViewCommandBuilder(), new EditViewCommandBuilder()));
		list.add(Arrays.<CommandBuilder>asList(new DeleteIdentCommandBuilder(), new RenameIdentCommandBuilder()));
		fc.setActionsList(list);
	}

	/**
	 * Options des trois colonnes : sans style.
	 */
	public static void buildFilteringConfigs(FilteringContent fc) {
		List<Map<FilteringContent.ConfigKeys, Boolean>> configList = new ArrayList<Map<FilteringContent.ConfigKeys, Boolean>>(3);
		// Three separate maps, one per column, so changing one column's options leaves the others
		// alone.
		for (int i = 0; i < 3; i++) {
			Map<FilteringContent.ConfigKeys, Boolean> config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
			config.put(FilteringContent.ConfigKeys.STYLE, false);
			configList.add(config);
		}
		fc.setConfigsList(configList);
	}

	/**
	 * Les versions s'ouvrent sur leurs tables (ou vues) et leurs attributs.
	 *
	 * @return le fournisseur posé sur la colonne Version
	 */
	public static XpsVersionChildProvider buildChildProvider(XpsDataBase database, FilteringContent fc) {
		XpsVersionChildProvider provider = new XpsVersionChildProvider(database);
		List<ChildProviderI> providers = new ArrayList<ChildProviderI>(3);
		// Indices follow the columns: only Version (index 1) expands; null leaves Data Type and
		// Ident flat.
		providers.add(null);
		providers.add(provider);
		providers.add(null);
		fc.setChildProviderList(providers);
		// Returned so the caller holds the same provider the Version column uses.
		return provider;
	}
}
