package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A panel to displays all the part of the path.
 */
public class PathPanel extends JPanel
{

    private static final long serialVersionUID = -5268732563883672260L;

    /**
     * An observable that marks itself as changed before notifying.
     */
    private static class MyObservable extends Observable
    {
        @Override
        public void notifyObservers()
        {
            // setChanged is needed first, because Observable notifies nothing unless it has been
            // marked changed.
            setChanged();
            super.notifyObservers();
        }
    }

    /**
     * The current path selected.
     */
    private File file_;

    /**
     * A panel supposed to bear a stack of directories.
     */
    private JPanel panel_ = new JPanel();

    /**
     * The scroll panes of the displayed directory lists.
     */
    private List<JScrollPane> dirs_ = new ArrayList<JScrollPane>();

    /**
     * A scroll pane hosting the whole hierachy of displayed panels.
     */
    private JScrollPane scroll_ = new JScrollPane(panel_,
                                                  ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
                                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    /**
     * Observable for path changes.
     */
    private Observable pathChangedObservable_ = new MyObservable();

    /**
     * Observable for double click.
     */
    private Observable doubleClickObservable_ = new MyObservable();

    /**
     * Constructs a new path panel.
     * 
     * @param dir
     *            the current directory
     */
    public PathPanel(File dir)
    {
        setLayout(new BorderLayout());
        panel_.setLayout(new BoxLayout(panel_, BoxLayout.LINE_AXIS));
        add(scroll_);
        setFile(dir);
    }

    /**
     * Sets file.
     * 
     * @param file
     *            the selected file.
     */
    public void setFile(File file)
    {
        file_ = file;
        panel_.removeAll();
        dirs_.clear();
        List<File> path = new ArrayList<File>();
        // Builds the chain from the root down; for /a/b this gives [/, /a, /a/b].
        while (file != null)
        {
            path.add(0, file);
            file = file.getParentFile();
        }

        int n = path.size();
        for (int i = 0; i < n; i++)
        {
            File sub = null;
            // Every column except the last preselects the next path element, so the full chain
            // appears already selected.
            if (i < n - 1)
                sub = path.get(i + 1);
            addDirectoryPanel(path.get(i), sub);
        }

        revalidate();
        scrollToEnd();
        repaint();
    }

    /**
     * Resets from.
     * 
     * @param scroll
     *            scroll
     */
    private void resetFrom(JScrollPane scroll)
    {
        // Remove all following scrolls.
        int index = dirs_.indexOf(scroll) + 1;

        DirectoryList panel = (DirectoryList) scroll.getViewport().getView();

        // Drops every column to the right of the one that changed, keeping that column itself.
        while (index < dirs_.size())
        {
            JScrollPane nextScroll = dirs_.get(index);
            panel_.remove(nextScroll);
            dirs_.remove(index);
        }

        // May be null when the selection is cleared; a column for a null directory shows nothing.
        File selectedDir = (File) panel.getSelectedValue();
        file_ = selectedDir;
        addDirectoryPanel(selectedDir, null);
        revalidate();
        scrollToEnd();
        repaint();
    }

    /**
     * Scrolls to end.
     */
    private void scrollToEnd()
    {
        // Deferred so the scrollbar maximum is read after revalidation has laid out the new
        // column.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                JScrollBar sb = scroll_.getHorizontalScrollBar();
                int n = sb.getMaximum();
                sb.setValue(n);
            }
        });
    }

    /**
     * Add directory panel.
     * 
     * @param dir
     *            directory
     * @param subdir
     *            sub directory
     */
    private void addDirectoryPanel(File dir, File subdir)
    {
        int n = dirs_.size();
        // With two or more columns, the one before last gets light grey selection and the last
        // gets orange, ahead of the new column being added.
        if (n > 1)
        {
            DirectoryList previous = (DirectoryList) dirs_.get(n - 2).getViewport().getView();
            previous.setSelectionColor(Color.LIGHT_GRAY);
            previous = (DirectoryList) dirs_.get(n - 1).getViewport().getView();
            previous.setSelectionColor(Color.ORANGE);
        }

        final DirectoryList panel = new DirectoryList(dir);
        panel.setMinimumSize(new Dimension(0, 0));
        final JScrollPane scroll = new JScrollPane(panel,
                                                   ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                                                   ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        dirs_.add(scroll);
        panel_.add(scroll);
        if (subdir != null)
        {
            // Preselection happens before the listener is attached, so it does not trigger
            // resetFrom.
            panel.setSelectedValue(subdir, true);
        }
        panel.addListSelectionListener(new ListSelectionListener()
        {

            /*
             * (non-Javadoc)
             * 
             * @see
             * javax.swing.event.ListSelectionListener#valueChanged(javax.swing
             * .event.ListSelectionEvent)
             */
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                // Only settled selections rebuild the columns to the right and notify path
                // observers.
                if (!e.getValueIsAdjusting())
                {
                    resetFrom(scroll);
                    pathChangedObservable_.notifyObservers();
                }
            }
        });

        panel.addMouseListener(new MouseAdapter()
        {
            /*
             * (non-Javadoc)
             * 
             * @see
             * java.awt.event.MouseAdapter#mouseClicked(java.awt.event.MouseEvent
             * )
             */
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    doubleClickObservable_.notifyObservers();
                }
            }
        });
    }

    /**
     * Gets the currently selected path.
     * 
     * @return the currently selected path
     */
    public File getSelectedPath()
    {
        return file_;
    }

    /**
     * Adds a path selection observer.
     * 
     * @param observer
     *            the observer to be warned upon path selection
     */
    public void addPathSelectionObserver(Observer observer)
    {
        pathChangedObservable_.addObserver(observer);
    }

    /**
     * Add a double click observer.
     * 
     * @param observer
     *            the observer to be warned upon double click
     */
    public void addDoubleClickObserver(Observer observer)
    {
        doubleClickObservable_.addObserver(observer);
    }

    /**
     * Ask all directory lists to refresh their contents.
     */
    public void refreshCurrentDirectory()
    {
        // Every column is refreshed, not only the last one.
        for (int i = panel_.getComponentCount() - 1; i >= 0; i--)
        {
            DirectoryList listPane = (DirectoryList) ((JScrollPane) panel_.getComponent(i)).getViewport().getView();
            listPane.refresh();
            listPane.repaint();
        }
    }
}
