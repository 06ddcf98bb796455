/*
 * Keeps a trash of resource URIs in a trash model and permanently deletes them on request. Items
 * enter through toTrash, importData or loadTrashContext and leave through restore or deleteItems,
 * and each change notifies the distinct databases that own the affected URIs. Deletion first
 * collects distinct URIs and checks that each can get a resource handler. It then asks for
 * confirmation and hands a Runnable to an ActivityMonitor, which deletes the URIs one by one,
 * honours its stop flag and finally removes all collected URIs from the model. One URIRenderer
 * instance draws both the trash list cells and the confirmation list cells.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Image;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.io.ConfirmationDialogs;
import ru.telbeza.core.foundation.common.io.ResourceHandlerI;
import ru.telbeza.core.foundation.common.io.URIEncoderI;
import ru.telbeza.core.foundation.common.property.BindingI;
import ru.telbeza.core.foundation.component.taskpaneprogress.ActivityMonitor;
import ru.telbeza.core.foundation.component.taskpaneprogress.UpdateActivityProgressI;
import ru.telbeza.core.foundation.component.trash.AbstractTrashModel;
import ru.telbeza.core.foundation.component.trash.DefaultTrashModel;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.io.DataBase;
import ru.telbeza.core.foundation.io.DataBaseManager;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.core.foundation.io.URIConfig;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class DeleteTrash implements TrashOwnerI
{
    private static final Logger LOGGER = Logger.getLogger(DeleteTrash.class);

    /**
     * Holds the current trash items; every add or remove on it here is paired with a
     * notifyDataBases call.
     */
    private AbstractTrashModel trashModel_ = new DefaultTrashModel();

    private Component parent_;
    
    private URIRenderer uriRenderer_;
    
    /**
     * When its value is Boolean.FALSE, askConfirmation skips the dialog; the binding itself is
     * also handed to the confirmation dialogs.
     */
    private BindingI<Boolean> askConfirmationPreference_;

    public DeleteTrash(final Component parent, BindingI<Boolean> askConfirmationPreference)
    {
        parent_ = parent;
        uriRenderer_ = new URIRenderer();
        askConfirmationPreference_ = askConfirmationPreference;
    }

    /**
     * Adds the items and then notifies their databases; each resource must be a URI, since
     * notifyDataBases casts every element.
     */
    public void toTrash(Object[] resources)
    {
        trashModel_.addItems(Arrays.asList(resources));
        
        // notify listeners
        notifyDataBases(resources);
    }

    /**
     * Returns success in every case once the items are removed and the databases notified.
     */
    public Status restore(Object[] resources)
    {
        trashModel_.removeItems(Arrays.asList(resources));
        
        // notify listeners
        notifyDataBases(resources);

        return Status.fromSuccess();
    }
    
    /**
     * Gathers owning databases without duplicates, using equals through contains, so each is
     * notified once: three URIs from two databases give two notifications. A URI whose database
     * lookup returns null is skipped.
     */
    private void notifyDataBases(Object[] resources)
    {
        // notify listeners
        DataBaseManager dbMgr = DataBaseManager.instance();
        List<DataBase> dbList = new ArrayList<DataBase>();
        
        for(Object resource: resources)
        {
            URI uri = (URI)resource;
            
            DataBase db = dbMgr.getDataBase(dbMgr.getDBConfig(uri));
            if(db != null && !dbList.contains(db))
            {
                dbList.add(db);
            }
        }
        
        for(DataBase db: dbList)
        {
            LOGGER.debug("Notifying DB: " + db.getLocation());
            
            db.notifyContentHasChanged();
        }
    }

    /**
     * Runs every trash item through the same confirmed, monitored path as delete; a failed status
     * is passed through and any other becomes a new success.
     */
    public Status emptyTrash()
    {
        Status st = deleteItems(trashModel_.getItems().toArray());

        return st.hasFailed() ? st : Status.fromSuccess();
    }

    public List getTrashContent()
    {
        return trashModel_.getItems();
    }

    public Image getImage()
    {
        return null;
    }

    public Status delete(Object[] resources)
    {
        final Status st = deleteItems(resources);

        return st.hasFailed() ? st : Status.fromSuccess();
    }

    public AbstractTrashModel getModel()
    {
        return trashModel_;
    }

    public String getTitleTrash()
    {
        return null;
    }

    /**
     * Returns a failure only when the handler pre-check throws IOException, before any dialog, so
     * nothing is deleted then. Otherwise it returns success as soon as the dialog closes and the
     * work is handed to the monitor, even if the user declines; deletion errors are reported
     * through the monitor, not the Status.
     */
    private Status deleteItems(Object[] items)
    {
        List<URI> total = new ArrayList<URI>();

        int itemCount = items.length;
        List<Integer> dataIndexToDelete = new ArrayList<Integer>(itemCount);

        int row = 0;
        for(int i= 0; i < itemCount; i++)
        {
            Object data = items[i];
            // Non-URI entries and repeated URIs stay out of total, so items a, a, b lead to two
            // deletions.
            if(data instanceof URI && !total.contains(data))
            {
                try
                {
                    dataIndexToDelete.add(row);
                    total.add((URI) data);
                    
                    // The handler is discarded; the call only surfaces an IOException before the
                    // user is asked anything.
                    IOBuilder.instance().getResourceHandler((URI)data);
                }
                catch(IOException e)
                {
                    LOGGER.error(e);

                    return Status.fromException(e);
                }
            }
            
            row++;
        }

        // Shows total with the shared renderer and passes the preference binding along.
        boolean ok = ConfirmationDialogs.showConfirmationDialog(parent_, 
            Translator.translate("PLEASE_CONFIRM_DATA_DELETION") + ":", Translator.translate("CONFIRM"), 
            total, false, uriRenderer_, askConfirmationPreference_);

        if(ok)
        {
            final ActivityMonitor<URI> taskInfoFrame = new ActivityMonitor<URI>((Container) parent_,
                Translator.translate("DELETING") + "...", Translator.translate("DELETING_DATA") + "...",
                ImageIconService.getGaiaIcon("shredder.gif"), Translator.translate("REMOVING"), total);

            // Supplies the monitor with item labels and icons, and with the completion step.
            UpdateActivityProgressI<URI> updateTask = new UpdateActivityProgressI<URI>(){
                public void updateDone(Object[] items)
                {
                    // Databases are notified before the items leave the model.
                    notifyDataBases(items);

                    trashModel_.removeItems(Arrays.asList(items));
                }

                public String getItemLabel(URI obj)
                {
                    IOProtocol proto = IOBuilder.instance().getProtocol(obj.getScheme().toLowerCase());
                    URIEncoderI codec = proto.getUriEncoder();
                    URIConfig cfg = codec.decode(obj);

                    StringBuffer txt = new StringBuffer();

                    for(Iterator<String> keys = cfg.getKeys(); keys.hasNext();)
                    {
                        // Joins every decoded property value with a trailing space: values a and b
                        // give "a b ".
                        txt.append(cfg.getProperty(keys.next())).append(' ');
                    }

                    return txt.toString();
                }

                public Icon getItemIcon(URI obj)
                {
                    IOProtocol proto = IOBuilder.instance().getProtocol(obj.getScheme().toLowerCase());

                    return ImageIconService.getScaled(proto.getResourceBuilder().getResourceImage(obj), 22, 22);
                }
            };

            taskInfoFrame.setUpdateAction(updateTask);
            taskInfoFrame.setVisible(true);

            // Shared with the monitor; the loop checks it before each item and sets it on an
            // exception to end early.
            final MutableBoolean stop = taskInfoFrame.getStopBoolean();

            Runnable r = new Runnable(){
                public void run()
                {
                    // Iterates total, so each distinct URI is deleted once and non-URI entries are
                    // skipped.
                    int n = total.size();
                    ActivityMonitor.StatusValue stValue = ActivityMonitor.StatusValue.DoneStatus;

                    for(int i = 0; i < n && !stop.booleanValue(); i++)
                    {
                        URI data = total.get(i);

                        LOGGER.info("Deleting " + data);

                        // Progress for item i is reported before it is deleted, carrying the
                        // status of item i-1. An item with a null handler therefore shows as an
                        // error on the next step, and the first step always shows DoneStatus.
                        taskInfoFrame.updateProgress(i, n, stValue);

                        try
                        {
                            ResourceHandlerI h = IOBuilder.instance().getResourceHandler(data);

                            if(h == null)
                            {
                                // The item is not deleted, but the loop goes on with the next URI.
                                stValue = ActivityMonitor.StatusValue.ErrorStatus;
                            }
                            else
                            {
                                h.deleteDataResource();
                                stValue = ActivityMonitor.StatusValue.DoneStatus;
                            }
                        }
                        catch(Exception e)
                        {
                            LOGGER.error(e);
                            taskInfoFrame.notifyError(e);
                            // Any exception stops all remaining deletions after the error is
                            // shown.
                            stop.setValue(true);
                        }
                    }

                    // Called even after a stop, with all collected URIs, so every one leaves the
                    // trash model and its databases are notified, deleted or not.
                    taskInfoFrame.updateDone(total.toArray());
                }
            };

            taskInfoFrame.runProcess("Deleter", r);
        }

        return Status.fromSuccess();
    }

    /**
     * Returns true without a dialog when the preference is Boolean.FALSE; otherwise it shows the
     * dialog with the shared renderer.
     */
    public boolean askConfirmation(Component parent, String label, String title, List<URI> total)
    {
        return Boolean.FALSE.equals(askConfirmationPreference_.getValue()) ? true 
            : ConfirmationDialogs.showConfirmationDialog(parent, label, title, total, 
                true, uriRenderer_, askConfirmationPreference_);
    }
    
    /**
     * ListCellRender for JList that renders a list cell so as to display a URI in trash. 
     */
    private class URIRenderer implements ListCellRenderer
    {
        private final Color SELECTED_FOCUS_COLOR = new Color(200, 200, 255);

        private final Color DEFAULT_COLOR;

        private JPanel panel_;

        private JLabel label_;
        
        private JLabel progressLabel_ = new JLabel();
        
        public URIRenderer()
        {
            progressLabel_.setOpaque(true);
            label_ = new JLabel();
            
            label_.setFont(label_.getFont().deriveFont(Font.PLAIN));
            
            // Taken before the label is made opaque, so unselected cells get the label's stock
            // background back.
            DEFAULT_COLOR = label_.getBackground();
            
            label_.setOpaque(true);
            
            panel_ = new JPanel();
            panel_.setLayout(new BoxLayout(panel_, BoxLayout.LINE_AXIS));
            
            panel_.add(progressLabel_);
            panel_.add(label_);
        }

        /**
         * Reuses one panel for every cell and overwrites the icon, text and background on each
         * call, so the returned component is valid only until the next call. Only the text label
         * follows selection; cellHasFocus and the always-empty progress label are not updated.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
        {
            URI uri = (URI) value;

            IOProtocol proto = IOBuilder.instance().getProtocol(uri.getScheme().toLowerCase());
            URIEncoderI codec = proto.getUriEncoder();

            label_.setIcon(ImageIconService.getScaled(proto.getResourceBuilder().getResourceImage(uri), 22, 22));
            
            {
                URIConfig cfg = codec.decode(uri);

                StringBuffer txt = new StringBuffer();
                
                for(Iterator<String> keys = cfg.getKeys(); keys.hasNext(); )
                {
                    txt.append(cfg.getProperty(keys.next())).append(' ');
                }
                
                label_.setText(txt.toString());
            }
            

            label_.setBackground(isSelected ? SELECTED_FOCUS_COLOR : DEFAULT_COLOR);

            return panel_;
        }
    }
    
    public ListCellRenderer getTrashListRenderer()
    {
    	return uriRenderer_;
    }

    /**
     * Saves each item by its toString under TRASH_ITEMS_LIST, the key loadTrashContext reads back.
     */
    public GBeanI getTrashContext()
    {
        List items = getModel().getItems();
        List<String> trashContent = new ArrayList<String>(items.size());
        for (Iterator iterator = items.iterator(); iterator.hasNext();)
        {
            Object obj = iterator.next();
            trashContent.add(obj.toString());
        }
            
        GBeanI gbean = new GBean();
        gbean.setList("TRASH_ITEMS_LIST", trashContent);
        return gbean;
    }

    public void loadTrashContext(GBeanI gbean)
    {
        // A null bean, a missing list or an empty list leaves the trash unchanged.
        if (gbean != null)
        {
            List<String> trashContent = gbean.getList("TRASH_ITEMS_LIST");
            if (trashContent == null)
            {
                return;
            }
            List<URI> uris = new ArrayList<URI>(trashContent.size()); 
            for (String str : trashContent)
            {
                // URI.create throws IllegalArgumentException on a malformed string, so one bad
                // entry ends the load before anything is added.
                uris.add(URI.create(str));
            }
            
            if (trashContent != null && trashContent.size() > 0)
            {
                toTrash(uris.toArray(new URI[uris.size()]));
            }
        }
    }

    public void importData(String str)
    {
        LOGGER.info("Dropping to trash " + str); 
        // Expects one URI per CRLF-separated line: "a\r\nb" gives two URIs.
        String[] uriString = str.split("\r\n");

        URI[] uris = new URI[uriString.length];
        int i=0;
        
        try
        {
            for(String s:uriString)
            {
                uris[i] = new URI(s);
                i++;
            }
        }
        catch (URISyntaxException e)
        {
            // One malformed line cancels the whole drop, so nothing is added to the trash.
            JOptionPane.showMessageDialog(parent_, Translator.translate("CAN_NOT_MOVE_TO_TRASH_THE_SELECTION"),
                Translator.translate("CAN_NOT_MOVE_TO_TRASH"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        toTrash(uris);
    }
}
