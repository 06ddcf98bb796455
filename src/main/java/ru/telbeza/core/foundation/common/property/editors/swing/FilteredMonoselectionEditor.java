/*
 * Edits a single choice through a filtered combo box built from a Glazed Lists EventList given in
 * the init data. init builds the box and subscribes to the list, so each list change is copied
 * into the box on the Swing event thread. When editing in the box stops, the editor reports an
 * explicit validation to the observer. getValue returns the box's text rather than a selected
 * object, and validity comes from the box's own text check. init creates the box, so it must run
 * before the value, edit and component methods.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.util.concurrent.Lock;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import ru.telbeza.core.component.filteredcombo.FilteredComboBox;
import ru.telbeza.core.component.filteredcombo.FilteredComboBoxBuilder;
import ru.telbeza.core.component.filteredcombo.FilteredComboBoxInteraction;
import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;

public class FilteredMonoselectionEditor implements PropertyEditorI {

    private FilteredComboBox filteredComboBox_;
    private Object userObject_;

    @Override
    @SuppressWarnings({"unchecked"})
    public void init(final PropertyEditorObserverI observer, final PropertyType propertyType, final Object parentGUI) {
        // Init data: index 0 is the list of choices and index 1 is a Boolean. Only Boolean.TRUE
        // turns on the wait indicator, so null or FALSE leave it off.
        final EventList choices = (EventList)propertyType.getInitData()[0];
        final Boolean waitUntilUpdatingContentsIndicator = (Boolean)propertyType.getInitData()[1];
        final FilteredComboBoxBuilder<Object> builder =
            FilteredComboBoxBuilder.init();
        if (Boolean.TRUE.equals(waitUntilUpdatingContentsIndicator)) {
            builder.withWaitUntilUpdateContentsIndicator();
        }
        filteredComboBox_ = builder.keepPreviouslySelectedAsInitialValue()
                                   .disableRequestFocusOnTextField()
                                   .withComboBoxInteraction(new FilteredComboBoxInteraction() {
                                       @Override
                                       public void stopEditing() {
                                           observer.notifyUpdate(FilteredMonoselectionEditor.this, PropertyEditorObserverI.EXPLICIT_VALIDATION);
                                       }
                                   })
                                   .build(choices);
        choices.addListEventListener(new ListEventListener() {
            @Override
            public void listChanged(ListEvent listChanges) {
                // List events may come from any thread, so the update is posted to the Swing event
                // thread, where the box may be touched.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // The read lock keeps writers out while the list is copied, so the box
                        // receives a consistent snapshot rather than the live list.
                        final Lock readLock = choices.getReadWriteLock().readLock();
                        readLock.lock();
                        try {
                            filteredComboBox_.updateContents(new ArrayList(choices));
                        } finally {
                            readLock.unlock();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void reset(PropertyType pt, Object value) {
        // do nothing
    }

    @Override
    public Component getEditorComponent() {
        return filteredComboBox_;
    }

    @Override
    public Object getValue() {
        return filteredComboBox_.getText();
    }

    @Override
    public void setValue(Object o) {
        // An ArrayList selects its first element, or the box's first entry when the list is empty.
        // Any other value, null included, is passed to the box as it is.
        if (o instanceof ArrayList) {
            final ArrayList list = (ArrayList)o;
            if (list.size() > 0) {
                filteredComboBox_.setValue(list.get(0), false);
            } else {
                filteredComboBox_.selectFirst();
            }
        } else {
            filteredComboBox_.setValue(o, false);
        }
    }

    @Override
    public boolean isValid() {
        return filteredComboBox_.textIsValid();
    }

    @Override
    public void allowEdition(boolean allowEdition) {
        filteredComboBox_.setEnabled(allowEdition);
    }

    @Override
    public boolean hasFixedHeight() {
        return true;
    }

    @Override
    public Object getUserObject() {
        return userObject_;
    }

    @Override
    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    @Override
    public Component[] getCustomComponents() {
        return new Component[0];
    }
}
