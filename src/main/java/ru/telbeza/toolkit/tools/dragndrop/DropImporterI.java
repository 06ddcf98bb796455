package ru.telbeza.toolkit.tools.dragndrop;

import java.awt.Point;

/**
 * Receives the data dropped on a component.
 *
 * @param <T> the type of the dropped data
 */
public interface DropImporterI<T> {

    /**
     * Imports the dropped data.
     */
    void importData(T data);

    /**
     * @return the point where the data was dropped, in the coordinates of the drop target
     */
    Point getDropPoint();

    /**
     * The counterpart of getDropPoint, in the coordinates of the drop target.
     */
    void setDropPoint(Point dropPoint);
}
