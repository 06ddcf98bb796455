/*
 * Handles mouse events on a BeanTree: a double-click opens the editor registered for the selected
 * bean's class, and presses go to popup or selection hooks that are empty here.
 */
package ru.telbeza.planner.component.tree;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.view.ViewI;

public class BeanTreeController extends Controller {

    private Map<Class, EditorI> _editors;

    public BeanTreeController(ViewI view) {
        setView(view);
        _editors = new HashMap<Class, EditorI>();
    }

    protected void initActions() {
        addTargetAction(this, "mouseClicked", ((BeanTree)getView()).getTree(), MouseEvent.class, "mouseClicked");
        addTargetAction(this, "mousePressed", ((BeanTree)getView()).getTree(), MouseEvent.class, "mousePressed");
        // A fresh map replaces the one from the constructor, so editors must be registered after
        // initActions runs.
        _editors = new HashMap<Class, EditorI>();
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) { // double-click
            openEditor();
        }
    }

    public void mousePressed(MouseEvent e) {
        // A popup-trigger press goes to handlePopup; every other press goes to handleSelection.
        if (e.isPopupTrigger()) {
            handlePopup(e);
        } else {
            handleSelection();
        }
    }

    public void registerEditor(Class dataClass, EditorI editor) {
        _editors.put(dataClass, editor);
    }

    public void openEditor() {
        if (_editors != null) {
            Object bean = ((BeanTree)getView()).getSelection();
            if (bean == null) {
                return;
            }
            // Lookup uses the bean's exact class, so an editor registered for a superclass or
            // interface is not found.
            EditorI editor = _editors.get(bean.getClass());
            if (editor != null) {
                editor.open(bean);
            }
        }
    }

    public void handleSelection() {
    }

    public void handlePopup(MouseEvent e) {
    }

}
