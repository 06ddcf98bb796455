package ru.telbeza.core.component.datacreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.telbeza.core.business.common.AttributeSetKeys;
import ru.telbeza.core.business.common.data.structure.AttributeDescConstraint;
import ru.telbeza.core.business.common.data.structure.DataStructureConstraint;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.component.propertyTable.PropertyTableModelI;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.event.SignalEvent;

/** Class for data creator panel
 *
 */

public class DataCreatorModel extends Model implements Observer
{
    /** Signal to refresh the attributes table */
    protected static final String REFRESH_TABLE_SIGNAL = "REFRESH_TABLE_SIGNAL";

    /** Contains the configuration of the dataCreator editor */
    private DataCreatorConfigModel configModel_ = new DataCreatorConfigModel();

    /** Contains the state of attributes and method to control it :
     *  Add row, remove row ...,
     */
    private DataCreatorTableModel propertyTableModel_ = new DataCreatorTableModel();

    /** Constructor
     */
    public DataCreatorModel() {
        // Registering as observer lets update() relay table edits to this model's own listeners as
        // REFRESH_TABLE_SIGNAL.
        propertyTableModel_.addObserver(this);
    }

    /** Return the total of the attributes (keys and mandatory attributes)
     *  needed for the creation of the table
     * @return The total of attributes
     */
    public int getNbKeysAndMandatoryAttributes() {
        return getNbKeys() + getNbMandatoryAttributes();
    }

    /** Return the total of keys
     * according to the domain
     * @return The total of keys
     */
    public int getNbKeys() {
        String domainKey = (String) configModel_.getProperty("Domain");
        DataStructureConstraint dsc = DataDictionary.getDomainsDataStructure(domainKey);
        // A domain with no data structure counts as zero keys, so the total is then just the
        // mandatory attributes.
        return dsc != null ? dsc.getNbFields() : 0;
    }

    /** Return the total of mandatory attributes
     * according to the attribute set
     * @return The total of mandatory attributes
     */
    public int getNbMandatoryAttributes () {
        // The "Attribute Set Key" property holds the set's name, which is converted to its key
        // before lookup.
        String attSetKey = AttributeSetKeys.getKeyFromName((String) configModel_.getProperty("Attribute Set Key"));
        int nb = 0;
        int nbAtt = DataDictionary.getAttributeSetStructure(attSetKey).getNbFields();
        // Counts only fields flagged mandatory: a set of 4 fields with 2 mandatory gives 2.
        for (int i=0; i < nbAtt; i++) {
            AttributeDescConstraint adConst = DataDictionary.
                    getAttributeSetStructure(attSetKey).getADConstraint(i);
            if (adConst.isMandatory()) {
                nb++;
            }
        }
        return nb;
    }

    /** Returns the configModel_
     * @return Returns the configModel_
     */
    public ConfigI getConfigModel() {
        return configModel_;
    }

    /** Returns the propertyTableModel_
     * @return Returns the propertyTableModel_
     */
    public PropertyTableModelI getPropertyTableModel() {
        return propertyTableModel_;
    }

    /** Returns the data type
     * @return Returns the data type (String)
     */
    public String getDataType() {
        return (String) configModel_.getProperty("Data Type");
    }

    /** Returns the domain
     * @return Returns the domain (String)
     */
    public String getDomain() {
        return (String) configModel_.getProperty("Domain");
    }

    /** Returns the attributeSet
     * @return Returns the attributeSet (String)
     */
    public String getAttributeSetName() {
        return (String) configModel_.getProperty("Attribute Set Key");
    }

    /** Returns the AttributeDescConstraintList
     * @return Returns the list of attributeDescConstraint (AttributeDescConstraintList)
     */
    public List getAttributeDescConstraintList() {
        return propertyTableModel_.getAttributeDescConstraintList();
    }

    /** Initializes the list of attributeDescConstraint
     *  according to the configuration model
     */
    public void initPropertyTableModel() {
        propertyTableModel_.initAttributesList(configModel_);
    }

    /** Observer for signal from propertyTableModel_
     * forwards the table modified signal as a refresh signal for listeners on this
     */
    public void update(Observable o, Object arg) {
        // The argument is expected to be a SignalEvent. Only the table-modified signal is
        // forwarded; other signals are ignored.
        SignalEvent signal = (SignalEvent) arg;
        if (signal.getName().equals(DataCreatorTableModel.PROPERTY_TABLE_MODIFIED_SIGNAL)) {
            notify(REFRESH_TABLE_SIGNAL);
        }
    }

    /** Check if the attributes of the table are well defined
     * @return boolean
     */
    public boolean checkAttributes() {
        // Returns false at the first empty or repeated name, for example at the third row of "A",
        // "B", "A". An empty list passes. Names are compared case-sensitively.
        List attributes = getAttributeDescConstraintList();
        ArrayList<String> attrList = new ArrayList<String>();
        for (int i = 0; i<attributes.size(); i++){
            AttributeDescConstraint attr = (AttributeDescConstraint) attributes.get(i);
            String attrName = attr.getAttributeDesc().getName();

            // Comparing from the literal side means a null name does not throw here.
            if ("".equals(attrName)) {
                return false;
            }
            if (attrList.contains(attrName)) {
                return false;
            }
            attrList.add(attrName);
        }

        return true;
    }
}
