package ru.telbeza.core.foundation.common.property.editors.swing.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.util.Arrays;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import ru.telbeza.core.foundation.service.icons.ImageIconService;

/**
 * A panel displaying a list of directories, without any other files.
 */
public class DirectoryList extends JList
{

    private static final long serialVersionUID = 5491493007881497412L;

    /**
     * Our model.
     */
    private static class LModel extends AbstractListModel
    {
        private static final long serialVersionUID = 4571818042811055824L;

        /** The content. */
        private Object[] content_ = new Object[0];

        /**
         * Gets the size of this list model
         * 
         * @return a {@link JList} compatible value
         */
        @Override
            public int getSize()
        {
            return content_.length;
        }

        /** 
         * Gets the element at given index.
         * 
         * @param index
         *        the index
         * @return the element at the given index
         */
        @Override
            public Object getElementAt(int index)
        {
            return content_[index];
        }

        /**
         * Set current content with given array of objects as elements.
         * @param content the new array of elements for this model
         */
        void setContent(Object[] content)
        {
            // Sorts the caller's array in place; for File elements this gives path order.
            Arrays.sort(content);
            content_ = content;
            // For an empty array the range runs from 0 to -1.
            fireContentsChanged(this, 0, content_.length - 1);
        }
    }
    
    /**
     * An extension of a <code> JLabel </code> so as to customize rendering of entries.
     */
    public static class DirListRenderer extends JLabel implements ListCellRenderer
    {

        /**
         * Generated serialVersionUID
         */
        private static final long serialVersionUID = -6586735650683127964L;

        /** The normal icon. */
        private Icon normalIcon_ = ImageIconService.getGaiaIcon("folder.png");

        /** The icon for unreadable directories. */
        private Icon unreadableIcon_ = ImageIconService.getGaiaIcon("folder_lock.png");

        /** The icon for unwritable directories. */
        private Icon unwritableIcon_ = ImageIconService.getGaiaIcon("folder_lock.png");

        /** The icon for "home" directory. */
        private Icon homeIcon_ = ImageIconService.getGaiaIcon("home.png");
        
        /** Background color for a normal unchosen item. */
        private Color bg_ = Color.WHITE;

        /** Background color for selected item. */
        private Color bgSel_ = Color.GRAY.brighter();

        /** Default empty border. */
        private static Border BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

        /** Focus border. */
        private static Border BORDER_FOCUS = BorderFactory.createLineBorder(Color.GRAY);
        
        /** Home directory. */
        private static File HOME;
        /**
         * Without a user.home property, the filesystem root stands in for the home directory.
         */
        static
        {
            String path = System.getProperty("user.home");
            if (path == null)
                HOME = new File(URI.create("file:///"));
            else
                HOME = new File(path);
        }

        /**
         * Constructs a new <code>DirListRenderer</code>
         */
        public DirListRenderer()
        {
            setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
            Font f = getFont();
            setFont(f.deriveFont(Font.PLAIN));
            setOpaque(true);
        }

        /**
         * Renders a directory entry.
         * 
         * @see
         * javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing
         * .JList, java.lang.Object, int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent(JList list,
                                                      Object value,
                                                      int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus)
        {
            File file = (File) value;
            setText(file.getName());
            boolean r = file.canRead(); 
            boolean w = file.canWrite(); 
            // Only the exact path equal to the home directory gets the home icon.
            boolean isHome = HOME.equals(file);
            // Readable and writable gets the normal icon, readable only gets the unwritable icon,
            // and anything unreadable gets the unreadable icon; both lock icons use the same
            // image.
            setIcon( isHome ? homeIcon_ : (r && w ? normalIcon_ : (r && !w) ? unwritableIcon_ : unreadableIcon_));
            // Unreadable directories are drawn in grey text.
            setForeground(r ? Color.BLACK : Color.GRAY);
            setBackground(isSelected ? bgSel_ : bg_);
            setBorder(cellHasFocus ? BORDER_FOCUS : BORDER);
            return this;
        }
        
        /**
         * Change the default selection colour.
         * @param c the new selection colour
         */
        private void setSelectionColor(Color c)
        {
            bgSel_ = c;
        }
    }

    /**
     * A directory filter.
     */
    private static class DirFilter implements FileFilter
    {

        /**
         * Accepts directories only.
         * 
         * @param pathname
         *            path
         * @return true, if path describes a directory
         * @see java.io.FileFilter#accept(java.io.File)
         */
        @Override
        public boolean accept(File pathname)
        {
            return pathname.isDirectory();
        }

    }

    /**
     * The singleton filter retrieving subdirectories
     */
    private static DirFilter FILTER = new DirFilter();

    /**
     * The directory we are listing subdirectories about.
     */
    private File dir_;

    /**
     * A dummy dimension for representing a list that is empty.
     */
    private static Dimension EMPTY_PREFERRED_DIMENSION = new Dimension(10, 10);

    /**
     * Constructs a new list of directories.
     * @param dir starting directory
     */
    public DirectoryList(File dir)
    {
        // The directory is stored before the model exists; refresh at the end of the constructor
        // fills the model.
        setDirectory(dir);
        setModel(new LModel());
        setCellRenderer(new DirListRenderer());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

       addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // Make focus icon (dark blue) in the list consistent with focus
                // of the list
                int i = getSelectedIndex();
                // Firing a selection change for the current index makes the renderer repaint that
                // cell, so the focus border follows list focus.
                fireSelectionValueChanged(i, i, false);
            }

            @Override
            public void focusLost(FocusEvent e)
            {
            }
        });

        refresh();
    }
    
    /**
     * Sets the directory the content of which this component shows.
     * @param dir the directory to define as the content to show
     */
    public void setDirectory(File dir)
    {
        dir_ = dir;
    }

    /**
     * Refreshes content.
     */
    public void refresh()
    {
        Object selected = getSelectedValue();
        // A null directory, or a listFiles failure that returns null, gives an empty list.
        File[] subdirs = dir_ == null ? null : dir_.listFiles(FILTER);
        if (subdirs == null)
            subdirs = new File[0];
		((LModel)getModel()).setContent(subdirs);
        // The selection follows its directory to its place in the new content, and is cleared
        // when that directory is no longer listed.
        int index = Arrays.asList(subdirs).indexOf(selected);
        if (index < 0)
            clearSelection();
        else
            setSelectedIndex(index);
    }
    
    /**
     * Set a color for background of selected items. 
     *  
     * @param c selection color.  
     */
    public void setSelectionColor(Color c)
    {
        ((DirListRenderer)getCellRenderer()).setSelectionColor(c);
    }

    /**
     * Gets preferred scroll size.
     * 
     * @return Gets preferred scroll size
     */
    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
        // An empty list asks for only 10 by 10 pixels instead of the default viewport size.
        return ((LModel) getModel()).getSize() == 0 ? EMPTY_PREFERRED_DIMENSION
                                                   : super.getPreferredScrollableViewportSize();
    }
}
