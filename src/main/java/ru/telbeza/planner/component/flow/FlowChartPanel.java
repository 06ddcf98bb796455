/*
 * Builds a Swing panel split left and right: on the left, a white drawing panel inside a vertical
 * box; on the right, a tabbed pane that starts with a scrollable production board tab and a nested
 * tabs pane. The divider position is read from a file in the home directory at construction and
 * written back each time the divider moves. Callers then append editor tabs through the setters
 * and put content into the production scroll pane and the nested tabs pane through the other
 * methods.
 */
package ru.telbeza.planner.component.flow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import ru.telbeza.utils.Translator;

public class FlowChartPanel extends JPanel {
    /**
     * Translated once, when the class loads, not each time it is read.
     */
    public static String NODE_TAB = Translator.translate("FOLDER_TABLES");
    private JPanel _gpanel;
    private JSplitPane _eastSplit;
    private JTabbedPane _bottomPanel;

    private JScrollPane _productionPanel;

    private JTabbedPane tab_;

    public FlowChartPanel() {

        _productionPanel =new JScrollPane();
        setLayout(new GridLayout(1, 1));
        setBorder(BorderFactory.createEmptyBorder());
        Box flowBox = new Box(BoxLayout.Y_AXIS);
        flowBox.setBorder(BorderFactory.createEmptyBorder());
        flowBox.setAlignmentX(0.0f);
        flowBox.setAlignmentY(1.0f);

        JPanel gridPanel = new JPanel();
        gridPanel.setLayout(new GridLayout(1, 1));
        gridPanel.setBorder(BorderFactory.createEmptyBorder());

        _gpanel = new JPanel();
        _gpanel.setBackground(Color.WHITE);
        _gpanel.setBorder(BorderFactory.createEmptyBorder());
        flowBox.add(_gpanel, BorderLayout.SOUTH);

        gridPanel.add(flowBox);

        tab_ = new JTabbedPane();

        setBorder(BorderFactory.createEmptyBorder());
        _bottomPanel = new JTabbedPane();
        // Tab order matters: the production board is index 0 and tables is index 1, and every
        // setter below appends after them, which upProductionPanel relies on.
        _bottomPanel.add(Translator.translate("PRODUCTION_BOARD"), _productionPanel);
        _bottomPanel.add(Translator.translate("TABLES"), tab_);

        // A zero minimum lets the divider, including the one-touch arrows, collapse the left side
        // completely.
        Dimension minimumSize = new Dimension(0, 0);
        flowBox.setMinimumSize(minimumSize);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, flowBox, _bottomPanel);
        splitPane.setBorder(BorderFactory.createEmptyBorder());
        splitPane.setOneTouchExpandable(true);
        // The panel is not laid out yet, so getWidth returns 0 here and the minimum becomes 0 by
        // 0.
        splitPane.getBottomComponent().setMinimumSize(new Dimension(_bottomPanel.getWidth(), 0));

        // restore the divider position saved in the user's home directory
        double d = 0.9;
        try {

            String HOMEPath = System.getenv("HOME");
            File save = new File(HOMEPath + System.getProperty("file.separator") + ".dividerLocationFlow");

            // The file holds a pixel count on its first line, for example "640", which goes to the
            // int overload. With no file, 0.9 goes to the proportional overload and gives about
            // nine tenths of the width to the left side.
            if (save.exists()) {
                FileReader fr = new FileReader(save);
                BufferedReader in = new BufferedReader(fr);
                String s = in.readLine();
                // A line that is not an integer throws NumberFormatException, which is caught
                // below, so the divider keeps its default position.
                int div = Integer.parseInt(s);
                splitPane.setDividerLocation(div);
                in.close();
            } else {
                splitPane.setDividerLocation(d);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The listener is added only after the initial position is set, so restoring does not
        // rewrite the file. Each later move overwrites the file with the new pixel value, which
        // the constructor parses on the next start.
        splitPane.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("dividerLocation")) {
                    try {
                        String HOMEPath = System.getenv("HOME");
                        String save = HOMEPath + System.getProperty("file.separator") + ".dividerLocationFlow";
                        Writer out = new BufferedWriter(new OutputStreamWriter
                                (new FileOutputStream(save)));
                        out.write(evt.getNewValue().toString() + "\n");
                        out.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }
        });

        // Extra width goes almost entirely to the left: if the panel grows by 100 pixels, the left
        // side gets 99 and the right side gets 1.
        splitPane.setResizeWeight(0.99);
        add(splitPane, BorderLayout.CENTER);

        validate();
    }

    /**
     * Each call appends a new tab, so calling it twice gives two tabs.
     */
    public void setPropertyEditor(Component c) {
        _bottomPanel.add(Translator.translate("PROPERTIES"), c);
        validate();
        repaint();
    }

    public void setJobEditorComponent(Component c) {
        _bottomPanel.add(Translator.translate("TEXT"), c);
        validate();
        repaint();
    }

    public void setRichJobEditorComponent(Component c) {
        _bottomPanel.add(Translator.translate("EDIT"), c);
        validate();
        repaint();
    }

    public void setRichUIJobEditorComponent(Component c) {
        _bottomPanel.add(Translator.translate("UI_EDIT"), c);
        validate();
        repaint();
    }

    public JPanel getGpanel() {
        return _gpanel;
    }

    public JTabbedPane getBottomPanel() {
        return _bottomPanel;
    }

    /**
     * Replaces any board shown before.
     */
    public void setProductionBoard(Component c) {
        // Shows the board in the scroll pane's viewport.
        _productionPanel.setViewportView(c);
        validate();
        repaint();
    }

    public JScrollPane getProductionPanel() {
        return _productionPanel;
    }

    /**
     * Selecting tab 0 and then restoring the earlier index fires selection changes whenever the
     * two differ; if tab 0 was already selected, neither call changes anything.
     */
    public void upProductionPanel() {
        int selInd = _bottomPanel.getSelectedIndex();
        _bottomPanel.setSelectedIndex(0);
        _bottomPanel.setSelectedIndex(selInd);
    }

    public JSplitPane getEastSplit() {
        return _eastSplit;
    }

    /**
     * Goes into the nested tables pane, not into the top-level tabs.
     */
    public void addTabComponent(String name, Component c)
    {
        tab_.addTab(name, c);
    }

    public JTabbedPane getTabbedPane()
    {
        return tab_;
    }
}
