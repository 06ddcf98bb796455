package ru.telbeza.core.component.dataspreadsheet;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.model.SampleSetData;
import ru.telbeza.core.component.spreadsheet.BufferSetTableModel;
import ru.telbeza.core.foundation.model.Model;

/**
 * Model for {@link SpreadSheetAppli} contains the pool of
 * {@link SampleSetData} that are loaded in graphical interface and the
 * references to files that are loaded in background of the
 * {@link SpreadSheetAppli}.
 *
 */
// TODO: Comments of methods
public class SpreadSheetAppliModel extends Model
{
   /**
    * Empty BufferSetTableModel
    */
   protected final static BufferSetTableModel EMPTY_TABLE_MODEL =
      new BufferSetTableModel(new BufferArray());
   
   /**
    * Next document number to assign
    */
   private static int DOCUMENT_NUMBER = 1;

   /**
    * Data loaded so far. Keys (of type Integer) represent document
    * identifiers, and values (of type SpreadSheetAppliData) represent the
    * loaded data.
    */
   private LinkedHashMap loadedData_ = new LinkedHashMap();

   /**
    * Data loading. Contains (of type URI) the locations of the data that are
    * being loaded
    */
   private List loadingData_ = new ArrayList();

   /**
    * Locations (of type URI) of the data that are expected to be loaded but
    * cannot be loaded.
    */
   private List cannotLoadingData_ = new ArrayList();

   /**
    * The current document number displayed by the application
    */
   private int currentDocumentNumber_ = -1;

   public SpreadSheetAppliModel()
   {
      super();
   }

   public synchronized int addSampleSetData(SampleSetData sampleSetData)
   {
      // DOCUMENT_NUMBER is static, so numbers are unique across all model instances and are never
      // reused after removal; the first document gets 1.
      SpreadSheetAppliData data =
         new SpreadSheetAppliData(SpreadSheetAppliModel.DOCUMENT_NUMBER, sampleSetData);
      this.loadedData_.put(Integer.valueOf(SpreadSheetAppliModel.DOCUMENT_NUMBER), data);
      // Returns the number just assigned, then increments the counter, so the caller gets the key
      // under which the data was stored.
      return (SpreadSheetAppliModel.DOCUMENT_NUMBER++);
   }
   
    /**
     * The document must already be loaded; an unknown number makes the lookup return null and the
     * call throw NullPointerException.
     */
    public synchronized void addBufferSetTableModel(int documentNumber, BufferSetTableModel tm)
   {
      SpreadSheetAppliData data =
         (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(documentNumber));
      data.setTableModel(tm);
   }
    
     public synchronized void addURI(int documentNumber, URI uri)
   {
      SpreadSheetAppliData data =
         (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(documentNumber));
      data.setUri(uri);
   }
    
   public SampleSetData getSampleSetData(int documentNumber)
   {
      // A negative number stands for no current document and yields null instead of a lookup; a
      // non-negative number that is not loaded still throws NullPointerException.
      if (documentNumber >= 0)
      {
         SpreadSheetAppliData data =
            (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(documentNumber));
         return (data.getData());
      }
      else
      {
         return (null);
      }
   }
   
   public BufferSetTableModel getBufferSetTableModel(int documentNumber)
   {
      if (documentNumber >= 0)
      {
         SpreadSheetAppliData data =
            (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(documentNumber));
         return (data.getTableModel());
      }
      else
      {
         // With no document, callers get a shared empty table model instead of null, so the
         // display can always bind to a model.
         return (SpreadSheetAppliModel.EMPTY_TABLE_MODEL);
      }
   }

   /**
    * Removes the current sample set data and makes the first remaining
    * document current, or none if no document remains
    *
    */
   public void removeCurrentSampleSetData()
   {
      // The current number is removed first, so the next step picks from the remaining documents.
      this.removeSampleSetData(this.currentDocumentNumber_);

      if (this.loadedData_.size() <= 0)
      {
         this.currentDocumentNumber_ = -1;
      }
      else
      {
         // LinkedHashMap keeps insertion order, so the new current document is the oldest one
         // still loaded.
         this.currentDocumentNumber_ =
            ((Integer) this.loadedData_.keySet().iterator().next()).intValue();
      }
   }

   public void removeSampleSetData(int documentNumber)
   {
      // Removing the current document this way leaves currentDocumentNumber_ pointing at a number
      // no longer in the map.
      this.loadedData_.remove(Integer.valueOf(documentNumber));
   }

   /**
    * Remove all loaded data
    */
   public void removeAllData()
   {
      // The current document number is left unchanged, and the loading and unloadable URI lists
      // are kept.
      this.loadedData_.clear();
   }

   /**
    * Retrieves the <code>documentNumber</code> of the currently displayed
    * document
    *
    * @return  Number of the displayed document, -1 if no document
    *          is displayed
    */
   public int getCurrentDocumentNumber()
   {
      return (this.currentDocumentNumber_);
   }

   /**
    * Retrieves the <code>URI</code> of the currently displayed
    * document
    *
    * @return  URI of the displayed document, null if no document
    *          is displayed
    */
   public URI getCurrentURI()
   {
      return (this.getURI(this.currentDocumentNumber_));
   }

   /**
    * <p>
    * Retrieves the <code>URI</code> associated to the document number
    * <code>documentNumber</code>
    * </p>
    *
    * @param  documentNumber  Document number to fetch
    *
    * @return  <code>URI</code> of the sample set document with number
    *          <code>documentNumber</code>
    */
   public URI getURI(int documentNumber)
   {
      if (documentNumber >= 0)
      {
         SpreadSheetAppliData data =
            (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(documentNumber));
         return (data.getUri());
      }
      else
      {
         return (null);
      }
   }

   /**
    * Retrieves the currently displayed data
    *
    * @return  Current displayed sample set data, null if no sample set data is
    *          displayed
    */
   public SampleSetData getCurrentData()
   {
      return (this.getSampleSetData(this.currentDocumentNumber_));
   }
   
    public BufferSetTableModel getCurrentBufferSetTableModel()
   {
      return (this.getBufferSetTableModel(this.currentDocumentNumber_));
   }

   /**
    * Set the current displayed data as modified or not
    *
    * @param  mod  State of modification
    *
    * @see  #setDataModified(int,boolean)
    */
   public void setCurrentDataModified(boolean mod)
   {
      this.setDataModified(this.currentDocumentNumber_, mod);
   }

   /***
    * Get if current displayed data has been modified or not
    *
    * @see  #isCurrentDataModified()
    */
   public boolean getCurrentDataModified()
   {
      return (this.isCurrentDataModified());
   }

   /**
    * Set the current displayed model as modified or not
    *
    * @param  mod  State of modification
    *
    * @see  #setModelModified(int,boolean)
    */
   public void setCurrentModelModified(boolean mod)
   {
      this.setModelModified(this.currentDocumentNumber_, mod);
   }

   /**
    * Set data associated to document number <code>docNb</code> as modified or
    * not depending on <code>mod</code> value
    * @param  docNb  Document number to concern by the modification
    * @param  mod    State of modification
    */
   public void setDataModified(int docNb, boolean mod)
   {
      SpreadSheetAppliData data =
            (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(docNb));
      data.setModifiedData(mod);
   }

   /**
    * Set model associated to document number <code>docNb</code> as modified or
    * not depending on <code>mod</code> value
    *
    * @param  docNb  Document number to concern by the modification
    * @param  mod    State of modification
    */
   public void setModelModified(int docNb, boolean mod)
   {
      SpreadSheetAppliData data =
            (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(docNb));
      data.setModifiedModel(mod);
   }

   /**
    * Get if current displayed data has been modified or not, without
    * changing the flag
    *
    */
   public boolean isCurrentDataModified()
   {
      // Tested with > 0 rather than >= 0; since document numbers start at 1 this treats only -1
      // and 0 as no document.
      return ((this.currentDocumentNumber_ > 0) ? isDataModified(
         this.currentDocumentNumber_) : false);
   }
   
   /**
    * Get if current displayed model has been modified or not, without
    * changing the flag
    *
    */
   public boolean isCurrentModelModified()
   {
      return ((this.currentDocumentNumber_ > 0) ? isModelModified(
         this.currentDocumentNumber_) : false);
   }

   /**
    * Get if the data of document <code>documentNumber</code> has been
    * modified or not, without changing the flag
    *
    * @return  The modification state
    *
    * @see  #isCurrentDataModified()
    */
   public boolean isDataModified(int documentNumber)
   {
      // Throws NullPointerException if the number is not loaded.
      SpreadSheetAppliData data = (SpreadSheetAppliData) this.loadedData_.get(
            Integer.valueOf(documentNumber));
      return (data.isModifiedData());
   }
   
   /**
    * Get if the model of document <code>documentNumber</code> has been
    * modified or not, without changing the flag
    *
    * @return  The modification state
    *
    * @see  #isCurrentModelModified()
    */
   public boolean isModelModified(int documentNumber)
   {
      SpreadSheetAppliData data = (SpreadSheetAppliData) this.loadedData_.get(
            Integer.valueOf(documentNumber));
      return (data.isModifiedModel());
   }

   /**
    * Checks if the data of at least one loaded document is modified
    *
    * @return  <code>true</code> if at least one loaded document has modified
    *          data, <code>false</code> otherwise
    *
    * @see  #isDataModified(int)
    * @see  #setDataModified(int,boolean)
    */
   public boolean isOneLoadedDataModified()
   {
      // Stops at the first modified document; an empty model returns false.
      for (Iterator it = getDocumentNumberIterator(); it.hasNext();)
      {
         Integer id = (Integer) it.next();

         // Auto-unboxes the Integer key to call isDataModified.
         if (isDataModified(id))
         {
            return (true);
         }
      }

      return (false);
   }

   public Iterator getDocumentNumberIterator()
   {
      // The iterator is live over the map's keys; adding or removing documents while iterating
      // makes it fail on the next step.
      return (this.loadedData_.keySet().iterator());
   }

   public Integer[] getDocumentsNumber()
   {
      // Returns a snapshot copy in insertion order, safe to use while documents are removed.
      return ((Integer[]) this.loadedData_.keySet().toArray(new Integer[0]));
   }

   /**
    * Set as current data the data loaded with number
    * <code>documentNumber</code>
    *
    * @param  documentNumber  Document number to affect to current data
    */
   public void setDocumentNumberAsCurrentDisplayedData(int documentNumber)
   {
      // The number is not checked against the loaded documents; later lookups with an unloaded
      // number throw NullPointerException.
      this.currentDocumentNumber_ = documentNumber;
   }

   public int getLoadedDataCount()
   {
      return (this.loadedData_.size());
   }

   public int getLoadingDataCount()
   {
      return (this.loadingData_.size());
   }

   public Iterator getLoadingDataIterator()
   {
      return (this.loadingData_.iterator());
   }

   public synchronized void addLoadingData(URI uri)
   {
      this.loadingData_.add(uri);
   }

   public synchronized void removeLoadingData(URI uri)
   {
      // Removes only the first matching entry if the same URI was added twice.
      this.loadingData_.remove(uri);
   }

   public int getNoLoadingDataCount()
   {
      return (this.cannotLoadingData_.size());
   }

   public Iterator getNoLoadingDataIterator()
   {
      return (this.cannotLoadingData_.iterator());
   }

   public synchronized void addNoLoadingData(URI uri)
   {
      // URIs are only appended here; this model never removes them.
      this.cannotLoadingData_.add(uri);
   }

   public boolean isNewData(int documentNumber)
   {
      if (documentNumber >= 0)
      {
         SpreadSheetAppliData data =
            (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(documentNumber));
         return (data.isNewData());
      }
      else
      {
         return(false);
      }
   }

   /**
    * Marks the document as seen so isNewData returns false from then on.
    */
   public void setAlreadyDisplayedData(int documentNumber)
   {
      SpreadSheetAppliData data =
         (SpreadSheetAppliData) this.loadedData_.get(Integer.valueOf(documentNumber));
      data.setNewData(false);
   }
}
