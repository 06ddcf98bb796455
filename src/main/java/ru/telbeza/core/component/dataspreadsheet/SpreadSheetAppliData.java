/*
 * Holds the state of one opened document: its number, its SampleSetData, the table model that
 * shows it, its source URI, and three flags. The flags cover edited data, an edited model and
 * whether the document is still new. Each field has a plain getter and setter, with no checks or
 * derived values.
 */
package ru.telbeza.core.component.dataspreadsheet;

import java.net.URI;

import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;

public class SpreadSheetAppliData {

    private int documentumber_;
    private boolean modifiedData_;
    /**
     * Starts false and is kept apart from modifiedData_, so each flag can be set or cleared
     * without the other.
     */
    private boolean modifiedModel_ = false;
    /**
     * True from construction until setNewData clears it.
     */
    private boolean newData_;
    private SampleSetData data_;
    /**
     * Both this and uri_ stay null until their setters run, so a document without a source keeps a
     * null URI.
     */
    private BufferSetTableModel tableModel_;
    private URI uri_;
    
    /**
     * Construit un nouveau modèle de document contenu l'object SampleSetData spécifié.
     * @param documentNumber le numéro du document ouvert
     * @param data les donnée GeoData doivent être SampleSetData pour être affichées
     */
    public SpreadSheetAppliData(int documentNumber, SampleSetData data) {
        documentumber_ = documentNumber;
        data_ = data;
        modifiedData_ = false;
        newData_ = true;
    }
    
    public SampleSetData getData() {
        return data_;
    }
    
    public int getDocumentumber() {
        return documentumber_;
    }
    
    public boolean isModifiedData() {
        return modifiedData_;
    }
    
    public boolean isModifiedModel() {
        return modifiedModel_;
    }
    
    public boolean isNewData() {
        return newData_;
    }
    
    public BufferSetTableModel getTableModel() {
        return tableModel_;
    }
    
    public URI getUri() {
        return uri_;
    }
    
    public void setData(SampleSetData data) {
        data_ = data;
    }
    
    public void setModifiedData(boolean modifiedData) {
        modifiedData_ = modifiedData;
    }
    
    public void setModifiedModel(boolean modifiedModel) {
        modifiedModel_ = modifiedModel;
    }
    
    public void setNewData(boolean newData) {
        newData_ = newData;
    }
    
    public void setTableModel(BufferSetTableModel tableModel) {
        tableModel_ = tableModel;
    }
    
    public void setUri(URI uri) {
        uri_ = uri;
    }
}
