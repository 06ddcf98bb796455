package ru.telbeza.core.business.io.protocols.ddam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;

/**
* cette classe contient toutes les méthodes spécifique à base de donnée DDAM, utilisées par le panneau de filtrage. 
* L'intégration d'une nouvelle base de donnée à l'application implique de réaliser une classe similaire à celle-ci, permettant au panneau de filtrage de commander les filtres.
* cette nouvelle classe doit comporter les mêmes méthodes, interconnecté avec les nouveaux éléments de la base de donnée, mais conserver leur signature inchangé.
* cela permet de les appeler indépendamment de la base de donnée. 
*/
public final class DdamDataBaseHandler {
	
	
	/**
	 * cette méthode définit les commandes à envoyer à la base de donnée, en fonction du filtrage demandé. 
	 * il s'agit de créer une liste de commandes par ElementView : Data Type, Version, Ident.<br>
	 * 
	 * Ici, des listes vides sont suffisantes, il n'y a pas de module de filtrage associé à cette base de donnée.<br>
	 * 
	 * @param projectName le Project DDAM associé à la base de donnée
	 * @param fc le composant de filtrage associée au chargement actuel 
	 * @param database la base de donnée DDAM de base associée à l'ouvrage actuel.
	 */
	public static void buildCommandBuilderFiltering(String projectName, FilteringContent fc, DdamDataBase database) {
		List<List<CommandBuilder>> list = new ArrayList<List<CommandBuilder>>(3);
		List<CommandBuilder> typeActions = new ArrayList<CommandBuilder>(0); // Data Type
		List<CommandBuilder> versionActions = new ArrayList<CommandBuilder>(1); // Version
		List<CommandBuilder> identActions = new ArrayList<CommandBuilder>(1); // Ident
	
		list.add(typeActions);
		list.add(versionActions);
		list.add(identActions);
		
		
		fc.setActionsList(list);
		
	}

	/**
	 * cette méthode rassemble les options de filtrage définies pour le constructeur du module de filtrage spécifique à la base de donnée DDAM.
	 * 
	 * Ces options sont toujours associées à une ElementView, permettant d'indiquer plusieurs séries d'options :
	 * Elles sont stockées sous la forme d'une liste, ou chaque éléments correspond à une ElementView. 
	 * cette liste est ensuite transmise au filtering content afin de l'affiner.
	 * 
	 * 
	 * @param fc le composant de filtrage associé au chargement actuel 
	 */
	public static void buildFilteringConfigs(FilteringContent fc) {
		List<Map<FilteringContent.ConfigKeys, Boolean>> configList = new ArrayList<Map<FilteringContent.ConfigKeys, Boolean>>(3);
		Map<FilteringContent.ConfigKeys, Boolean> config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
		config.put(FilteringContent.ConfigKeys.STYLE, false);
		configList.add(config); // Data Type
		config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
		config.put(FilteringContent.ConfigKeys.STYLE, false);
		configList.add(config); // Version
		config = new HashMap<FilteringContent.ConfigKeys, Boolean>();
		config.put(FilteringContent.ConfigKeys.STYLE, false);
		configList.add(config); // Ident
		fc.setConfigsList(configList);
	}
}
