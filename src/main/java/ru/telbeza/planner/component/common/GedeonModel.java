/*
 * Abstract model that receives published messages and forwards them to its observing views, giving
 * subclasses a hook for each data message type. Insert, update, delete, lock and unlock messages
 * go to the matching abstract method, whose result decides whether observers hear of them; other
 * messages are always forwarded. It closes itself when its last view is removed.
 */
package ru.telbeza.planner.component.common;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;

public abstract class GedeonModel extends GDModel implements SubscriberI
{
    protected ProjectData _projectData;
    
    public GedeonModel(GDContext ctx)
    {
        super(ctx);
        this._projectData = (ProjectData)ctx.getInput(DataModelManager.class).getDataModel("PROJECT");
    }

    public void init()
    {
    }

    public void close()
    {
    }

    /**
     * With two views attached, removing the first leaves one observer and nothing closes; removing
     * the second drops the count to zero and calls close.
     */
    public void removeView(GDComponent view)
    {
        deleteObserver(view);
        if (countObservers() == 0)
        {
            close();
        }
    }
    
    public void receive(Message message)
    {
        // Starts true so any message outside the five data types reaches observers unchanged.
        boolean notify = true;
        if (message.equals(MessageUtilities.INSERT_DATA) || message.equals(MessageUtilities.UPDATE_DATA) || message.equals(MessageUtilities.DELETE_DATA) || message.equals("LOCK_DATA") || message.equals("UNLOCK_DATA"))
        {
            String type = message.getType();
            if (type.equals(MessageUtilities.INSERT_DATA))
            {
                notify = onInsert(message);
            }
            else if (type.equals(MessageUtilities.UPDATE_DATA))
            {
                notify = onUpdate(message);
            }
            else if (type.equals(MessageUtilities.DELETE_DATA))
            {
                notify = onDelete(message);
            }
            else if (type.equals("LOCK_DATA"))
            {
                notify = onLock(message);
            }
            else if (type.equals("UNLOCK_DATA"))
            {
                notify = onUnlock(message);
            }
        }
        // Observers receive the incoming message object itself as the notification argument.
        if (notify)
        {
            setChanged();
            notifyObservers(message);
        }
    }
    
    public ProjectData getProjectData(){
        return this._projectData;
    }
    
    public void setProjectData(ProjectData projectData){
        this._projectData = projectData;
    }

    /**
     * Each hook returns true to pass the message on to observers and false to withhold it.
     */
    protected abstract boolean onInsert(Message message);
    
    protected abstract boolean onUpdate(Message message);
    
    protected abstract boolean onDelete(Message message);
    
    protected abstract boolean onLock(Message message);
    
    protected abstract boolean onUnlock(Message message);
}
