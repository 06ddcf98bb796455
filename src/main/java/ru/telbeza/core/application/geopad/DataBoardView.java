/*
 * Presents a DataBoard to DataBoardContainer as a DockableI tab. The title, tooltip and icon are
 * read from the board's data source on every call, so they follow any change to its name or icon.
 * Closing the view disposes the board, and the view has no parent and no split mode.
 */
package ru.telbeza.core.application.geopad;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.interfaces.DataSourceI;
import ru.telbeza.core.component.databoard.interfaces.DockableI;

/**
 * A data board as a view of the {@link DataBoardContainer}: one tab titled by its data source.
 */
public class DataBoardView implements DockableI {

    private final DataBoard board_;

    public DataBoardView(DataBoard board) {
        board_ = board;
    }

    public DataBoard getDataBoard() {
        return board_;
    }

    @Override
    public String getIDPrefix() {
        return "DataBoard";
    }

    @Override
    public String getTitle() {
        // The title is the source name passed through DataBoard.stripTitle, while the tooltip
        // keeps the full name.
        return DataBoard.stripTitle(source().getName());
    }

    @Override
    public String getTooltipText() {
        return source().getName();
    }

    @Override
    public Component getComponent() {
        return board_.getGUI();
    }

    @Override
    public Icon getIcon() {
        // A source without an icon gives a tab with no icon.
        return source().getIcon() == null ? null : new ImageIcon(source().getIcon());
    }

    @Override
    public void viewClosed() {
        board_.dispose();
    }

    @Override
    public String getParentID() {
        return null;
    }

    @Override
    public String getParentTitle() {
        return null;
    }

    @Override
    public String getParentTooltip() {
        return null;
    }

    @Override
    public boolean isOpenWithSplitMode() {
        return false;
    }

    @Override
    public Component getOriginalComponent() {
        return board_.getGUI();
    }

    private DataSourceI source() {
        return board_.getDataBoardModel().getDataSource();
    }
}
