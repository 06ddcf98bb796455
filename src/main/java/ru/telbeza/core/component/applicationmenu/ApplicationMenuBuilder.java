/*
 * Fills a JMenu with application command entries grouped under family submenus. It takes the
 * family and application managers from the context and first builds nested submenus, recursively,
 * for the children of each top-level family, recording each submenu by its raw family name. It
 * then groups the application configs by family name and sorts each group. Each config becomes a
 * command menu item, added to the submenu with that name or to the top menu when no submenu
 * matches.
 */
package ru.telbeza.core.component.applicationmenu;

import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationCommandBuilder;
import ru.telbeza.core.foundation.application.ApplicationFamily;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.utils.Translator;

/**
 * Holds no state; each populateMenu call builds fresh submenus and items and appends them to the
 * given menu.
 */
public class ApplicationMenuBuilder {


	// ==================================================================
    // Public methods   
	
    /**
     * Populates the menu with the application commands, grouped by family.
     * @param context the context
     * @param menu the menu
     */
    public void populateMenu(ContextI context, JMenu menu) {

    	AppConfigManager appConfigMgr = context.getInput(AppConfigManager.class);
    	ApplicationFamilyMgr  appFamilyMgr = context.getInput(ApplicationFamilyMgr.class) ;

    	// First build the family menus
        Iterator<ApplicationFamily> appFamilyIt = appFamilyMgr.getApplicationFamilyList().iterator();
        Map<String, JMenu> menuMap = new HashMap<String, JMenu>();
        
        while (appFamilyIt.hasNext()) {
        	ApplicationFamily appFamily = appFamilyIt.next();
        	// Top-level families get no menu of their own; only their children become submenus,
        	// and a childless family adds neither submenus nor a separator.
        	if (appFamily.getChildrenCount() >0) {
                for(ApplicationFamily appFamChild : new ArrayList<ApplicationFamily>(appFamily.getApplicationFamilyChildren())) {
                	buildSubMenu(menu,appFamChild , menuMap);
                }
                // A separator follows a family's submenus only when more families remain in the
                // iteration.
                if (appFamilyIt.hasNext()) {
                	menu.addSeparator();
                }
        	}
        }
        
        
     // Now retrieves the corresponding menus        
        List<GenericAppConfig> appConfigList = appConfigMgr.getApplicationList();
        
        Map<String,List<GenericAppConfig>> gacMenuItemMap = new HashMap<String,List<GenericAppConfig>>();
        
        // Groups configs by family name; for example, configs with families A, A and B give
        // {A=[first, second], B=[third]}.
        for (GenericAppConfig genericAppConfig : appConfigList){
    		List<GenericAppConfig> list = gacMenuItemMap.get(genericAppConfig.getApplicationFamily());
        	if (list == null) {
        		list = new ArrayList<GenericAppConfig>();
        		gacMenuItemMap.put(genericAppConfig.getApplicationFamily(),list);
        	}
        	list.add(genericAppConfig);
        }
        
        // HashMap key order is unspecified, so groups are filled in no fixed order, but items
        // within a group follow GenericAppConfig's natural ordering. Items that fall back to the
        // top menu come after all submenus.
        for (String family : gacMenuItemMap.keySet()) {
	     	// The lookup uses the untranslated name, the same key buildSubMenu stored. It yields
	     	// null for a name that matches no child family, which sends those items to the top
	     	// menu.
	     	JMenu  familyMenu =   menuMap.get(family);
	     	List<GenericAppConfig> gacList = gacMenuItemMap.get(family);  
	        Collections.sort(gacList);
	        for (GenericAppConfig genericAppConfig : gacList){
	    		// Each config gets its own command builder, so every menu item wraps a command set
	    		// up for that one config.
	    		ApplicationCommandBuilder appCmdBuilder = new ApplicationCommandBuilder();
	    		appCmdBuilder.initApplicationConfig(genericAppConfig);
	    		MenuEntryBuilderI builder = CommandMenuItemBuilder.make(appCmdBuilder);
	    		Component item = builder.buildMenuEntry(context);
	    		if (familyMenu != null) {
	    			familyMenu.add(item);
	    		} else {
	    			menu.add(item);
	    		}
			}
        }	
       
        // Lays the menu out again so the newly added submenus and items show.
        menu.revalidate();
    }
    
    
    private void buildSubMenu(JMenu parentMenu, ApplicationFamily appFamily, Map<String, JMenu> menuMap) {

    	// The menu text is translated, while the map key stays the raw family name.
    	JMenu menu = new JMenu(Translator.translate(appFamily.getApplicationFamilyName()));
    	// The family icon is scaled smoothly to 16x16 pixels for the menu.
    	menu.setIcon(new ImageIcon(new ImageIcon(appFamily.getApplicationFamilyIcon()).getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH)));
    	// If two families share a name, only the last submenu stays in the map, so matching items
    	// all go to that one.
    	menuMap.put(appFamily.getApplicationFamilyName(), menu);
    	parentMenu.add(menu);	
    	if (appFamily.getChildrenCount() >0) {    
	        for(ApplicationFamily appFamChild : new ArrayList<ApplicationFamily>(appFamily.getApplicationFamilyChildren())) {
	        	buildSubMenu(menu, appFamChild, menuMap);
	        }
    	}
    }
}
