/*
 * Presents several databases as one data source. The filter from buildFilter becomes one
 * DBRequest, and getContents runs that request on each database in array order, appending all
 * results into one list. Each database gets its own Status, and its observer forwards that
 * status's message and a scaled progress to the caller's status. Configuration does nothing here:
 * getConfig returns one shared empty Config, while setConfig, reconfigure and commitConfig ignore
 * their input. getContents casts its filter, so the filter must come from buildFilter.
 */
package ru.telbeza.core.component.databoard.implementations;

import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.StaticConfig;
import ru.telbeza.core.foundation.common.property.OperatorValue;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.common.property.operators.StringOperators;
import ru.telbeza.core.foundation.component.filtering.FilteringContent;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.io.DataBase;

public class MultiDBDataSource extends Observable implements DataSourceI {

	/**
	 * The order of this array sets both the order of results and the order of names in getName;
	 * entries are dereferenced without null checks.
	 */
	private DataBase[] databases_;

	/**
	 * Static, so every instance returns this same empty config.
	 */
	private static final ConfigI EMPTYCONFIG = new Config(); 
	
	public static final ImageIcon MULTIBASE_ICON = new ImageIcon(MultiDBDataSource.class.getResource("/ru/telbeza/core/component/databoard/images/members.gif"));
	
	/**
	 * 
	 * @param databases Doivent déclarer les propriétés listées dans {@link MultiDBDataSource.MultiDBFilter#FILTER_KEYS}
	 */
	public MultiDBDataSource(DataBase[] databases) {
		databases_ = databases;
	}
	
	@Override
    public Image getIcon() {
        return MULTIBASE_ICON.getImage();
    }

	@Override
    public String getName() {
		// Example: databases with protocol "jdbc", location "a" and protocol "file", location "b"
		// give "jdbc:a+file:b".
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < databases_.length; i++) {
			DataBase db = databases_[i];
			buf.append(db.getProtocol()).append(':').append(db.getLocation());
			// Adds '+' only between entries, so the name never ends with one.
			if (i < (databases_.length - 1)) {
				buf.append('+');
			}
		}
        return buf.toString();
    }

	/**
	 * Le même filtrage est appliqué à toutes les DB.
	 */
	@Override
    public DataSourceFilterI buildFilter() {
	    return new MultiDBFilter();
    }

	@Override
    public ConfigI getConfig() {
	    return EMPTYCONFIG;
    }
	
	/**
	 * Pas besoin de le configurer
	 */
	@Override
    public void setConfig(ConfigI config) {
    }

	@Override
    public void reconfigure(URI uri) throws IOException {
	    // RAS
	    
    }

	@Override
    public void commitConfig() throws IOException {
	    // RAS
	    
    }

	@Override
    public List<DataDescription> getContents(DataSourceFilterI request, Status status) {
		// Throws ClassCastException if the filter was not built by this class's buildFilter.
		MultiDBFilter filter = (MultiDBFilter)request;
		DBRequest dbRequest = filter.getDBRequest();
		List<DataDescription> result = new ArrayList<DataDescription>(); 
		for (int i = 0; i < databases_.length; i++) {
			DataBase db = databases_[i];
			Status subStatus = new Status();
			// Position i and total n place database i's progress in the slice from i/n to (i+1)/n
			// of the caller's progress.
			subStatus.addObserver(new SubStatusObserver(status, db.getProtocol()+":"+db.getLocation()+"  - ", i, databases_.length));
			result.addAll(db.getCompleteContents(dbRequest, subStatus));
			// Stops at the first database whose status is not OK. Results gathered so far,
			// including that database's, are returned, and the caller's status is never marked
			// successful.
			if (!subStatus.isOK()) {
				/*
				 * On ne perd pas les résultats accumulés mais on interrompt la boucle en n'annonçant
				 * pas le statut OK. L'appelant aura en charge de constater cette anomalie.
				 */
				return result;
			}
		}
		// Reached only if every database succeeded; with an empty array, success is set and the
		// list is empty.
		status.setSuccess(true);
		return result;
    }

	@Override
    public Observable getObservable() {
	    return this;
    }

	@Override
	public String getQualifier() {
		return "Multibase";
	}
	
	
	/**
	 * Filter whose properties live in a StaticConfig; only the "Data Type" property is set when it
	 * is created.
	 */
	private static class MultiDBFilter extends StaticConfig implements DataSourceFilterI {

		private static final String VERSION = "Version";
		private static final String IDENT = "Ident";
		private static final String NAME = "Name";
		private static final String TYPE = "Data Type";

		private static final String[] FILTER_KEYS = new String[] { 
			NAME, IDENT, VERSION, TYPE
		};

		/**
		 * Default type criterion: CONTAINS operator with an empty operand.
		 */
		private static final OperatorValue DEFAULT_VALUE = new OperatorValue(StringOperators.CONTAINS, "");
		private static final PropertyType STRING_OPVALUE = PropertyTypes.createOperatorValuePropertyType(PropertyTypes.STRING);
		private Status status_ = new Status();
		/**
		 * Type choices are the plural labels of the business types, offered as a single selection
		 * with an operator.
		 */
		public static final PropertyType MONOSELECTION_OPVALUE = PropertyTypes.createOperatorValuePropertyType(PropertyTypes.createMonoselectionPropertyType(Arrays.asList(BusinessTypes.getTypePluralLabels())));
		
		private MultiDBFilter() {
			setProperty(TYPE, DEFAULT_VALUE, MONOSELECTION_OPVALUE);
		}

		/**
		 * Copies every filter property into a new request, then adds an equality criterion on
		 * "Data Type" set to the business type ID found for the selected plural label.
		 */
		public DBRequest getDBRequest() {
			DBRequest req = new DBRequest();
			Config.TransferProperties(this, req);
			OperatorValue typeRequest = (OperatorValue)getProperty(TYPE);
			if (typeRequest != null) {
				// Assumes the operand is a String, as the monoselection type offers labels.
				String typeLabel = (String)typeRequest.getValue();
				if (typeLabel != null) {
					String type = BusinessTypes.findIDbyPluralLabel(typeLabel);
					req.setEqualityCriterion(TYPE,type);
				}
			}
			return req;
		}
		
	    @Override
        public String[] getFilterKeys() {
	        return FILTER_KEYS;
        }

	    @Override
        public boolean isFull() {
	    	// Returns false as soon as any filter key has no property; scanning from the end does
	    	// not change the result.
	    	String[] keys = getFilterKeys();
			for (int i = keys.length-1; i >= 0; i--) {
		    	if (getProperty(keys[i]) == null) {
		    		return false;
		    	}
	    	}
			return true;
        }

	    @Override
        public void lockProperty(String propertyName) {
	    	// RAS: le verrouillage n'est pas géré par ce filtre.
        }

	    @Override
        public void unlockProperty(String propertyName) {
	        // RAS
        }

	    @Override
        public boolean isLock(String propertyname) {
	        return false;
        }

	    @Override
        public boolean withFiltering() {
	        // Filtering is reported inactive, and getFilteringContent returns a new empty
	        // FilteringContent on each call.
	        return false;
        }

	    @Override
        public FilteringContent getFilteringContent(Status status) {
	        return new FilteringContent();
        }

	    @Override
        public void updateFilteringContext(ContextI context) {
	        // RAS
        }

	    @Override
        public Status getStatus() {
	        // Starts as this filter's own Status until setStatus replaces it.
	        return status_ ;
        }

	    @Override
        public void setStatus(Status status) {
	        status_ = status;
        }
		
	}

	/**
	 * Observer that copies a sub-status into a master status, prefixing the message and mapping
	 * progress into this database's slice.
	 */
	private static class SubStatusObserver implements Observer {
		private Status master_;
		private int position_;
		private int total_;
		private String prefixMessage_;
		
        SubStatusObserver(Status master, String prefixMessage, int position, int total) {
			master_ = master;
			position_ = position;
			total_ = total;
			prefixMessage_ = prefixMessage;
		}
		
		@Override
        public void update(Observable o, Object arg) {
			Status sub = (Status)o;
			String subMsg = sub.getShortMsg();
			float subProgress = sub.getProgress();
			master_.setShortMsg(prefixMessage_+subMsg);
			// Example: sub progress 0.5 for position 1 of 3 gives (0.5 + 1) / 3 = 0.5. If sub
			// progress runs from 0 to 1, the master's progress stays within 1/3 to 2/3.
			master_.setProgress((subProgress+position_)/total_);
        }
	}

}
