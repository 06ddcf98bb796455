package ru.telbeza.core.foundation.component.graphics;

/**
 * Редактор, открываемый двойным щелчком по графическому объекту.
 */
public interface GraphicEditorI
{
    /**
     * The result is returned by GraphicView.openEditor, which also returns false without an
     * editor.
     */
    boolean open(Graphic graphic);
}
