package ru.telbeza.core.component.patchmanagement.moduledictionary;

import java.util.EventListener;

/** 
 * Receives the events of a ModuleDictionary
 */
public interface ModuleDictionaryListener extends EventListener {
    /**
     * Called synchronously on the thread that sends the event.
     */
    public void update(ModuleDictionaryEvent e);
}
