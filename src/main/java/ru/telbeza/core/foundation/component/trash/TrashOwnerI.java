package ru.telbeza.core.foundation.component.trash;

import java.awt.Component;
import java.awt.Image;
import java.net.URI;
import java.util.List;

import javax.swing.ListCellRenderer;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;

/**
 * Contract for a component whose items can be moved to a trash, restored or destroyed, and whose
 * trash is shown in a dialog.
 */
public interface TrashOwnerI {
    /**
     * Key name under which the trash item list is stored; keep it stable so saved trash contexts
     * still load.
     */
    public static final String TRASH_ITEMS_LIST = "TRASH_ITEMS_LIST";
    
    /**
     * Add an item to the Trash.
     */
    public void toTrash(Object[] items);

    /**
     * Restore some items from the trash, selected by user.
     */
    public Status restore(Object[] itemsToRestore);
    
    /**
     * Destroy all items in the trash !
     */
    public Status emptyTrash();
    
    /**
     * Destroy items from the trash selected by the user.
     * @param todestroy the objects to be destroyed
     * @return some status
     */
    public Status delete(Object[] todestroy);
    
    /**
     * @return the content of the trash, to be displayed in the Trash dialog
     */
    public List getTrashContent();
    
    /**
     * @return the model corresponding to the Trash
     */
    public AbstractTrashModel getModel();
    
    /**
     * @return an image/icon that represents the Trash
     */
    public Image getImage();
    
    /**
     * @return the title for the Trash
     */
    public String getTitleTrash();
    
    /**
     * @return a list cell renderer capable of rendering items put inside the trash,
     * to be used in the Trash GUI
     */
    public ListCellRenderer getTrashListRenderer();
    
    
    /**
     * Asks the user to confirm an action on the given items; true means the action should proceed.
     */
    public boolean askConfirmation(Component parent, String action, String youaresure, List<URI> details);
    
    /**
     * Returns the trash state as a bean so it can be persisted and later given back to
     * loadTrashContext.
     */
    public GBeanI getTrashContext();
    
    /**
     * Restores trash state from a bean produced by getTrashContext.
     */
    public void loadTrashContext(GBeanI context);
    
    /**
     * import config or ressources
     * @param url of ressources
     */
    public void importData( String url);
    
}
