/*
 * Defines what a trash component's item store must do. Concrete subclasses hold the trashed
 * objects and call notifyTrashHasChanged after each change, which sends the MODEL_HAS_CHANGED
 * signal through the inherited Model notification.
 */
package ru.telbeza.core.foundation.component.trash;

import java.util.Collection;
import java.util.List;

import ru.telbeza.core.foundation.model.Model;

public abstract class AbstractTrashModel extends Model{
	public static final String MODEL_HAS_CHANGED_SIGNAL = "MODEL_HAS_CHANGED";
	
	
	public abstract void addItem(Object item);
	public abstract void addItems(Collection items);
	public abstract void removeItem(Object item);
	public abstract void removeItems(Collection items);
	public abstract void clear();
	public abstract int getItemCount();
	public abstract Object getItem(int which);
	public abstract List getItems();
	
	
	/**
	 * Notifies the trash component that the trash has changed
	 */
	public void notifyTrashHasChanged(){
		notify(MODEL_HAS_CHANGED_SIGNAL);
	}
}
