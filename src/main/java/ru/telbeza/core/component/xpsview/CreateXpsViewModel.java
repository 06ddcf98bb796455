package ru.telbeza.core.component.xpsview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.component.datatree.StringTreeNode;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.model.Model;

/**
 * Holds the dialog state: the version and type maps, the preselected (version, type) pairs, the
 * domains they share and the view definition being built.
 */
public class CreateXpsViewModel extends Model {

	public static final String DOMAIN_LIST_HAS_CHANGED_SIGNAL = "DOMAIN_LIST_HAS_CHANGED_SIGNAL";
		
	private Map<String, ElementModelI>			 VersionMap_;
	private Map<String, ElementModelI>			 TypeMap_;
	private String[]							 TypeNameArray_;
	
	// liste des couples Version & type (String pour Id de type d'éléments)
	private List<PreselectedElementInfo> 		 preselectedInfoList_     = new ArrayList<PreselectedElementInfo>();
	
	private List<String>                         preselectedDomainList_   = new ArrayList<String>();

	private ViewDefinition                       viewDefinition_          = new ViewDefinition();

	
	ViewDefinition getViewDefinition() {
		return viewDefinition_;
	}

	void setViewDefinition(ViewDefinition viewDefinition) {
		viewDefinition_ = viewDefinition;
	}

	

	/**
	 * @return Returns the versionMap.
	 */
	public Map<String, ElementModelI> getVersionMap() {
		return VersionMap_;
	}

	/**
	 * @param versionMap The versionMap to set.
	 */
	public void setVersionMap(Map<String, ElementModelI> versionMap) {
		this.VersionMap_ = versionMap;
	}
	
	/**
	 * @return Returns the typeMap.
	 */
	public Map<String, ElementModelI> getTypeMap() {
		return TypeMap_;
	}

	/**
	 * @param typeMap The typeMap to set.
	 */
	public void setTypeMap(Map<String, ElementModelI> typeMap) {
		this.TypeMap_ = typeMap;
	}

	/**
	 * @return Returns the TypeNameArray_.
	 */
	String[] getTypeNameArray() {
		return TypeNameArray_;
	}

	/**
	 * @param typeNameArray The TypeNameArray to set.
	 */
	void setTypeNameArray(String[] typeNameArray) {
		this.TypeNameArray_ = typeNameArray;
	}
	

	/**
	 * retourne la liste des versions, type & ids des domaine fils
	 * @return
	 */
	public List<PreselectedElementInfo> getPreSelectedList() {
		return preselectedInfoList_;
	}
	
	
	
	/**
	 * Méthode qui vérifie si un couple Version & type existe déjà dans la liste de préselection
	 * @param versionName
	 * @param type
	 * @return
	 */
	public boolean elementAlreadyExistsPreselectedList(String versionName, String type) {
		// A null version name or type throws here, since equals is called on the stored values.
		for (PreselectedElementInfo elt: preselectedInfoList_) {
			if (elt.getVersionName().equals(versionName) && elt.getType().equals(type))
				return true;
		}
		return false;
	}
	
	
	
	public List<String> getPreselectedDomainList() {		
		return preselectedDomainList_;
	}

	
	
	/**
	 * 
	 * @param info
	 */
	public void addPreselectedElement(PreselectedElementInfo info) {
		// Ajouter couple Version & type à la liste 
		preselectedInfoList_.add(info);
	}
	
	
	
	/**
	 * The domain list cannot be shrunk back step by step, so it is rebuilt from empty by
	 * re-running intersectionDomain over the remaining entries. Each of those calls sends a change
	 * signal; the explicit notify covers the case where the list is now empty and the loop sent
	 * nothing.
	 */
	public void removePreselectedElement(PreselectedElementInfo element) {
		preselectedInfoList_.remove(element);

		preselectedDomainList_.clear();

		//Refaire l'intersection de domaines avec les préselectés restants.
		for (PreselectedElementInfo info : preselectedInfoList_) 
			intersectionDomain(info.getChildrenDomainList());
		
		if (preselectedInfoList_.size() <= 0) {
			notify(DOMAIN_LIST_HAS_CHANGED_SIGNAL, preselectedDomainList_);
		}
	}

	
	
	/**
	 * The first list seeds the shared domains. After that, the shared set is narrowed only when
	 * the new list has at least one domain in common with it. For example, {A,B,C} with {B,D}
	 * gives {B}, while {A} with {D} leaves {A} unchanged. Listeners are notified on every call.
	 * The live internal list is returned, not a copy.
	 */
	protected List<String> intersectionDomain(List<String> domainList) {

		//S'il s'agit de la premiére sélection dans une version.
		if (preselectedDomainList_.size() <= 0) {
			preselectedDomainList_.addAll(domainList);
		}
		else {
			// S'il y' a une intersection entre les deux listes
		
			boolean commonDomain = false;
			for (String domain : domainList) {
				if (preselectedDomainList_.contains(domain))
					commonDomain = true;				
			}
			
			if (commonDomain) {				
				// On peut enlèver tout ce qui n'est pas commun.
				for (Iterator<String> iter = preselectedDomainList_.iterator(); iter.hasNext();) {
					String preselectedDomain = iter.next();
					if (!domainList.contains(preselectedDomain)) {
						iter.remove();							
					}
				}
			}		
		}		
		notify(DOMAIN_LIST_HAS_CHANGED_SIGNAL, preselectedDomainList_);
		
		return preselectedDomainList_;
	}
			
	
	
	/**
	 * One preselected (version, type) entry, together with its child nodes and their domain ids.
	 * The version name is read from the element model, so that model must be set before the entry
	 * is compared.
	 */
	class PreselectedElementInfo  {
		private ElementModelI 			 elementModel_;
		private String                   type_;
		private List<StringTreeNode>   	 childrenList_;
		private List<String>             childrenDomainList_;
		
		String getVersionName() {
			return elementModel_.getName();
		}
		
		void setElementModel(ElementModelI element) {
			elementModel_ = element;
		}

		ElementModelI getElementModel() {
			return elementModel_;
		}
				
		String getType() {
			return type_;
		}

		void setType(String type) {
			this.type_ = type;
		}

		List<StringTreeNode> getChildrenList() {
			return childrenList_;
		}
		
		void setChildrenList(List<StringTreeNode> childrenList) {
			childrenList_ = childrenList;
		}

		List<String> getChildrenDomainList() {
			return childrenDomainList_;
		}
		
		void setChildrenDomainList(List<String> childrenDomainList) {
			childrenDomainList_ = childrenDomainList;
		}
	}
}
