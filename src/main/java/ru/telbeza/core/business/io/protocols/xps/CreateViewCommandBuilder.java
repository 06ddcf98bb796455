/*
 * Builds a command that is offered only when the context's DataSourceI input is a DBDataSource.
 * Its database is taken as the XpsDataBase. When the command runs, it fetches the database's full
 * contents, groups the descriptions by version and by type into two maps, and installs a version
 * child provider on a shared XpsViewContext. It then opens a CreateXpsView over those maps. A
 * listener on that view sends CONTEXT_HAS_CHANGED_SIGNAL to the filtering controller when a view
 * is created.
 */
package ru.telbeza.core.business.io.protocols.xps;

import java.awt.Container;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.DataDescriptionVersionWrapper;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.xpsview.CreateXpsView;
import ru.telbeza.core.component.xpsview.CreateXpsViewDialog;
import ru.telbeza.core.component.xpsview.XpsViewContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.elementviewer.ChildProviderI;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.filtering.Filtering;
import ru.telbeza.core.foundation.component.filtering.FilteringContext;
import ru.telbeza.core.foundation.component.filtering.FilteringCtrl;
import ru.telbeza.core.foundation.io.DBRequest;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

/** class CreateViewCommandBuilder
  * build command to create view in xps DB  
  */

public class CreateViewCommandBuilder extends CommandBuilder { 
   public CreateViewCommandBuilder() {
      init();
   }
  
   /**
    * Returns null when there is no XPS database. Otherwise the context must also be a
    * FilteringContext, or the cast throws ClassCastException; isApplicableTo does not check this.
    */
   public CommandI buildCommand(ContextI context) {
      XpsDataBase xpsDb =getXpsDatabase(context);
      if (xpsDb != null) {
         XpsViewContext xpsViewContext = new XpsViewContext(xpsDb,(FilteringContext)context);
         return new CreateViewCommand(xpsViewContext);
      } else {
          return null;
      }
   }

   public KeyStroke getKeyStroke(){return null;}

   public boolean isApplicableTo(ContextI context) {
      return (getXpsDatabase(context) != null);
    }

/// private method block
    private XpsDataBase getXpsDatabase(ContextI context) {
      // The instanceof test also rejects null. Any other source kind makes both isApplicableTo and
      // buildCommand report no database.
      DataSourceI dsI = context.getInput(DataSourceI.class);
      if (dsI!=null && dsI instanceof DBDataSource) {
          DBDataSource dbSrc =(DBDataSource) dsI; 
          // Assumes the DBDataSource wraps an XpsDataBase; any other database type makes this cast
          // throw.
          return (XpsDataBase)dbSrc.getDataBase();
      } else {
          return null;
      }
    }

    /**
     * The label is left empty, so the icon and the translated description identify the command.
     */
    private void init() {
      setLabel("");
      setImage(ImageIconService.getGaiaIcon("add.png").getImage());
      setDescription(Translator.translate("CREATING_A_VIEW"));
    }
/// private inner class
    private class CreateViewCommand implements CommandI {
        /**
         * The same context is given to the child provider and the dialog, and the signal listener
         * reads it again later.
         */
        private XpsViewContext xpsViewContext_;

        public CreateViewCommand(XpsViewContext context) {
            xpsViewContext_= context;
        }

        public Status execute() {
             DBRequest  request = DBRequest.fromType("TYPE_ALL"); 
             // This status is handed to getCompleteContents; execute does not read it afterwards.
             Status st = Status.fromError(""); 
             XpsDataBase xpsDB =  xpsViewContext_.getInput(XpsDataBase.class);
           
             List<DataDescription> list = xpsDB.getCompleteContents(request, st);

           /**  formation of element 
            *
            */
           Map<String,ElementModelI> elementTypeMap =new HashMap<String,ElementModelI>();
           // For each description, the first one seen for a version or a type creates the wrapper,
           // and later ones are appended to it. Example: A(v1,T), B(v1,U), C(v2,T) give versions
           // {v1:[A,B], v2:[C]} and types {T:[A,C], U:[B]}.
           Map<String,ElementModelI> elementVersionMap=new HashMap<String,ElementModelI>();

           for (DataDescription dataDesc :list) {

               // Only XpsDataDescriptionVersionWrapper instances are put in this map, and the cast
               // accepts them because they are assignable to DataDescriptionVersionWrapper.
               DataDescriptionVersionWrapper eVModel = (DataDescriptionVersionWrapper)elementVersionMap.get(dataDesc.getVersion());  
               if(eVModel !=null) {
                  eVModel.addDataDescription(dataDesc);
               } else {
                  eVModel =new  XpsDataDescriptionVersionWrapper(dataDesc);
                  elementVersionMap.put(dataDesc.getVersion(),eVModel);
               }

               DataDescriptionTypeWrapper eTModel = (DataDescriptionTypeWrapper)elementTypeMap.get(dataDesc.getType());
               if (eTModel != null) {
                  eTModel.addDataDescription(dataDesc);
               } else {
                  eTModel = new DataDescriptionTypeWrapper (dataDesc);
                  elementTypeMap.put(dataDesc.getType(),eTModel);
                }
            } 
            
            // The provider gets the context and parent selection mode before it is set on the
            // context, so the view built below sees it fully configured.
            XpsVersionChildProvider provider = new XpsVersionChildProvider(xpsDB);

            provider.setContext(xpsViewContext_);

            provider.setSelectionMode(ChildProviderI.TreeSelectionMode.PARENT_SELECTION_MODE);

            xpsViewContext_.setChildProvider(provider);

            Container parent= xpsViewContext_.getInput(Container.class);

            CreateXpsView comp = 
            new CreateXpsView (parent,true,elementTypeMap,elementVersionMap,xpsViewContext_); 

            ((CreateXpsViewDialog)comp.getGUI()).setLocationRelativeTo(parent);

            // The listener is connected before the dialog is shown, so a view created in the
            // dialog reaches it.
            comp.connectCreatedView(
             new SignalListener(){
                   public void signalPerformed (SignalEvent ev) 
                      {
                         FilteringContext filteringContext =xpsViewContext_.getInput(FilteringContext.class);
                         Filtering filtering =filteringContext.getInput(Filtering.class);
                         FilteringCtrl     ctrl =(FilteringCtrl)filtering.getController();
         

                         // Sent with a null payload through the controller of the Filtering found
                         // in the shared context.
                         ctrl.send("CONTEXT_HAS_CHANGED_SIGNAL",null);
                      } 
             }
             );
            comp.setVisible(true);

            // Success is returned whatever happens in the dialog.
            return Status.fromSuccess();
        }

        /**
         * This command has no inputs or outputs and cannot be undone; undo returns null.
         */
        public Object getOutput(){ return null;}
        public Object[] getInput(){return null;}
        public Status undo(){return null;}
        public boolean isUndoable(){ return false;}
    }
}
