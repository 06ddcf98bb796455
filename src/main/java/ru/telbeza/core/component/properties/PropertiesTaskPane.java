/*
 * Collapsible task pane with a translated title and a small info icon. It holds a scrollable
 * tabbed pane that starts with GENERAL and DATA tabs, which Properties fills.
 */
package ru.telbeza.core.component.properties;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jdesktop.swingx.JXTaskPane;

import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class PropertiesTaskPane extends JXTaskPane {

    /**
     * Scaled to 22x22 once at class load and shared by every instance.
     */
    private static ImageIcon PROPERTIES_IMAGE = ImageIconService.getScaled(
            ImageIconService.getGaiaIcon("info.png").getImage(), 22, 22);

    private JTabbedPane tabbedPane_;

    public PropertiesTaskPane() {
        initComponents();
    }

    /**
     * Created in the constructor, so it is never null afterwards.
     */
    public JTabbedPane getTabbedPane() {
        return tabbedPane_;
    }

    private void initComponents() {
        setTitle(Translator.translate("PROPERTIES"));
        setIcon(PROPERTIES_IMAGE);

        tabbedPane_ = new JTabbedPane();
        getContentPane().add(new JScrollPane(tabbedPane_));

        JPanel generalPanel = new JPanel(new BorderLayout());
        tabbedPane_.add(Translator.translate("GENERAL"), generalPanel);

        JPanel dataPanel = new JPanel(new BorderLayout());
        tabbedPane_.add(Translator.translate("DATA"), dataPanel);
    }

}
