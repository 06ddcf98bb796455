/*
 * Edits a TagSet through a TagSetEditor whose own TagSet instance always serves as the value.
 * setValue copies tags into that instance instead of replacing it, so the Observer that init
 * attaches to it keeps reporting changes as EXPLICIT_VALIDATION together with VALUE_CHANGED. reset
 * raises resetInProgress_ around the copy so the observer is not told about changes it asked for.
 * init must run before edits are reported, since the observer is only added there.
 */
package ru.telbeza.core.foundation.common.property.editors.swing;

import java.awt.Component;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import ru.telbeza.core.foundation.common.property.PropertyEditorI;
import ru.telbeza.core.foundation.common.property.PropertyEditorObserverI;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.toolkit.gui.tagseteditor.TagSet;
import ru.telbeza.toolkit.gui.tagseteditor.TagSetEditor;

public class TagSetPropertyEditor implements PropertyEditorI<TagSet> {

    // ================================= FIELDS
    private TagSetEditor editor_ = new TagSetEditor(new TagSet());

    private Object userObject_;

    private boolean resetInProgress_;

    // ================================================ GET VALUE
    @Override
    public TagSet getValue() {
        // Returns the editor's live set rather than a copy, so callers keep seeing later edits.
        return editor_.getTagSet();
    }

    // ================================================ SET VALUE
    @Override
    public void setValue(TagSet tagSet) {
        TagSet ts = editor_.getTagSet();
        // Passing the editor's own set back does nothing; any other set has its tags copied after
        // a clear, so the argument must not be null.
        if (ts != tagSet) {
            ts.clear();
            ts.addAll(tagSet.getTags());
        }
    }

    // ================================================ INIT
    @SuppressWarnings("unchecked")
    public void init(final PropertyEditorObserverI observer, PropertyType pt, Object parentGUI) {
        // The first init-data element is taken as the set of predefined tags offered by the
        // editor.
        Set<String> predefinedTags = (Set<String>) pt.getInitData()[0];
        editor_.setPredefinedTags(predefinedTags);
        // The observer is registered on the live set, which is why setValue has to refill that
        // same instance for edits to keep being reported.
        this.getValue().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (!resetInProgress_) {
                    int flags = PropertyEditorObserverI.EXPLICIT_VALIDATION | PropertyEditorObserverI.VALUE_CHANGED;
                    observer.notifyUpdate(TagSetPropertyEditor.this, flags);
                }
            }
        });
    }

    // ================================================ RESET
    public void reset(PropertyType pt, TagSet value) {
        // Any notifications the set raises while being cleared and refilled are dropped, since the
        // flag stays up until setValue returns.
        resetInProgress_ = true;
        setValue(value);
        resetInProgress_ = false;
    }

    // ================================================ GET EDITOR
    public Component getEditorComponent() {
        return editor_.getGUI();
    }

    // ================================================ IS VALID
    public boolean isValid() {
        // Every tag set is accepted, including an empty one.
        return true;
    }

    // ================================================ ALLOWEDITION
    public void allowEdition(boolean allow) {
        editor_.setEditable(allow);
    }

    // ================================================ HAS FIXED HEIGHT
    @Override
    public boolean hasFixedHeight() {
        return false;
    }

    // ================================================ GET USER OBJ
    @Override
    public Object getUserObject() {
        return userObject_;
    }

    // ================================================ SET USER OBJ
    @Override
    public void setUserObject(Object userObj) {
        userObject_ = userObj;
    }

    // ================================================ FOR CUSTOM COMPONENTS
    @Override
    public Component[] getCustomComponents() {
    	return new Component[0];
    }

}
