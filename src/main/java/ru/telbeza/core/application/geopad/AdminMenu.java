/*
 * Builds a Swing menu with one item per administration module, then a last item for patch
 * management. Each item opens a modal dialog. Because setVisible blocks until that dialog is
 * closed, all setup happens before showing it, and the module is disposed or the patch component
 * stopped after it closes. All module dialogs share one context, which is created on the first
 * opening and filled with the shared-mode configuration managers. Failures are passed to the
 * parent context.
 */
package ru.telbeza.core.application.geopad;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ru.telbeza.core.component.adminmodules.AdminModuleI;
import ru.telbeza.core.component.adminmodules.ApplicationsModule;
import ru.telbeza.core.component.adminmodules.FormatAssociationsModule;
import ru.telbeza.core.component.adminmodules.GctSiteModule;
import ru.telbeza.core.component.adminmodules.LsubModule;
import ru.telbeza.core.component.adminmodules.ProjectsModule;
import ru.telbeza.core.component.adminmodules.TapesModule;
import ru.telbeza.core.component.patchmanagement.ModuleVersion;
import ru.telbeza.core.component.patchmanagement.PatchManagementComponent;
import ru.telbeza.core.component.patchmanagement.moduledictionary.AppModuleDictionary;
import ru.telbeza.core.component.patchmanagement.moduledictionary.ModuleDictionary;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.utils.Translator;

/**
 * The administration menu: one entry per admin module, each shown in a dialog with Save and
 * Close. The modules edit the site configuration (under -DAPPLISITE): they read managers created
 * in shared mode, in a context of their own.
 */
public class AdminMenu extends JMenu {

    /**
     * This context is the parent of the admin context. It also receives every exception from the
     * admin context and from the patch Save button.
     */
    private final ContextI parentContext_;
    private final Window owner_;
    /**
     * This stays null until the first module is opened. After that, every later opening reuses it,
     * so the shared-mode managers are loaded only once per menu.
     */
    private ContextI adminContext_;

    public AdminMenu(ContextI parentContext, Window owner) {
        super(Translator.translate("Admin"));
        parentContext_ = parentContext;
        owner_ = owner;
        // The order of this array is the order of the six menu items.
        AdminModuleI[] modules = {new ApplicationsModule(), new FormatAssociationsModule(), new ProjectsModule(),
            new GctSiteModule(), new LsubModule(), new TapesModule()};
        for (final AdminModuleI module : modules) {
            JMenuItem item = new JMenuItem(module.getModuleName() + "...");
            item.setToolTipText(module.getModuleDescription());
            // The same module instance serves every opening of this item. Each time, open sets its
            // context and parent dialog again.
            item.addActionListener(e -> open(module));
            add(item);
        }
        addSeparator();
        JMenuItem patches = new JMenuItem(Translator.translate("PATCH_MANAGEMENT") + "...");
        patches.addActionListener(e -> openPatchManagement());
        add(patches);
    }

    /**
     * The patches of this node: those of {@code $alt_root/lvNNNN/patch} (NNNN from {@code $LEVEL},
     * else 5000) in the site named by {@code -DAPPLISITE}; the node's choice is the file
     * {@code patchdefaults/<host name>} beside them, written by Save, read again at the next opening.
     */
    private void openPatchManagement() {
        String altRoot = System.getenv("alt_root");
        // Without alt_root there is no patch directory. The error dialog shows only the variable
        // name, and the method returns before creating any file or component.
        if (altRoot == null) {
            JOptionPane.showMessageDialog(owner_, "alt_root", Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // String.valueOf turns a missing LEVEL into "null", which does not match. matches()
        // requires the whole value: "lv0420" gives lv0420, while "0420" or "lv0420x" falls back to
        // lv5000.
        Matcher m = Pattern.compile("lv([0-9]{4})").matcher(String.valueOf(System.getenv("LEVEL")));
        File patches = new File(altRoot, "lv" + (m.matches() ? m.group(1) : "5000") + File.separator + "patch");
        String node;
        try {
            // The host name is the name of this node's file. If the lookup fails, the name
            // "localhost" is used instead, so every node whose lookup fails shares one file.
            node = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            node = "localhost";
        }
        final File nodeFile = new File(new File(patches, "patchdefaults"), node);
        // The directory is created so that Save can write the file. The result of mkdirs is
        // ignored, so a failure only shows up as an IOException when writing.
        nodeFile.getParentFile().mkdirs();
        // The component fills this dictionary, which then reads the node file.
        final AppModuleDictionary dictionary = new AppModuleDictionary(patches.toURI());
        // Overriding createDictionary hands the component the dictionary built above instead of
        // one made from the URI. The site argument is the last path element of -DAPPLISITE, or
        // "site" when that property is unset.
        final PatchManagementComponent component = new PatchManagementComponent(Translator.translate("PATCH_MANAGEMENT"),
            null, patches.toURI(), new File(System.getProperty("APPLISITE", "site")).getName(), nodeFile.getPath(),
            null, null) {
            @Override
            protected ModuleDictionary createDictionary(URI uri) {
                return dictionary;
            }
        };
        component.start();
        List<ModuleVersion> selected = dictionary.myPopulate(nodeFile.toURI());
        // A null result from myPopulate leaves the component with no preselected versions.
        if (selected != null) {
            component.addSelected(selected);
        }

        // The dialog is application-modal, so setVisible below blocks until the dialog is
        // disposed, and stop runs only after that.
        final JDialog dialog = new JDialog(owner_, Translator.translate("PATCH_MANAGEMENT"),
            JDialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        JButton save = new JButton(Translator.translate("SAVE"));
        save.addActionListener(e -> {
            try {
                // Each Save writes the model through its writer to the node file. An IOException
                // goes to the parent context, and the dialog stays open.
                WriterI writer = component.getModel().getWriter();
                writer.init(nodeFile.toURI());
                writer.dump();
            } catch (IOException ex) {
                parentContext_.handleException(null, ex);
            }
        });
        JButton close = new JButton(Translator.translate("CLOSE"));
        close.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(close);
        dialog.getContentPane().add(component.getSource(), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(900, 600);
        dialog.setLocationRelativeTo(owner_);
        dialog.setVisible(true);
        // This line is reached however the dialog closes, including the window's close button,
        // because of DISPOSE_ON_CLOSE.
        component.stop();
    }

    /**
     * The context of the modules, created on first use.
     */
    ContextI getAdminContext() {
        // The context is created only on the first call. Every caller runs from a menu action on
        // the event thread.
        if (adminContext_ == null) {
            // The cascaded context reads inputs through its parent, while its own failures are
            // forwarded there too.
            adminContext_ = new CascadedContext(parentContext_) {
                @Override
                public void handleException(CommandI command, Throwable cause) {
                    parentContext_.handleException(command, cause);
                }
            };
            // Passing true registers the managers in shared mode, which reads and writes the site
            // files rather than the user files that the application context loads.
            CoreInputs.register(adminContext_, true, Geopad.PRODUCT);
        }
        return adminContext_;
    }

    private void open(final AdminModuleI module) {
        final JDialog dialog = new JDialog(owner_, module.getModuleName(), JDialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The context and the parent dialog are set before getModuleComponent, so the component is
        // built with this opening's context.
        module.setContext(getAdminContext());
        module.setParentComponent(dialog);
        Component component = module.getModuleComponent();

        final JButton save = new JButton(Translator.translate("SAVE"));
        // Save starts disabled and is then driven by isModified through the change listener, so it
        // is enabled only after an edit.
        save.setEnabled(false);
        save.addActionListener(e -> {
            Status st = module.dumpConfig();
            if (st.hasFailed()) {
                JOptionPane.showMessageDialog(dialog, st.getShortMsg(), module.getModuleName(), JOptionPane.ERROR_MESSAGE);
            }
            // After a dump, the button follows isModified again. A failed dump shows its short
            // message and leaves the state to the module.
            save.setEnabled(module.isModified());
        });
        module.setChangeListener(e -> save.setEnabled(module.isModified()));
        JButton close = new JButton(Translator.translate("CLOSE"));
        close.addActionListener(e -> dialog.dispose());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(save);
        buttons.add(close);
        dialog.getContentPane().add(new JLabel(module.getModuleDescription()), BorderLayout.NORTH);
        dialog.getContentPane().add(component, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        // pack sizes this dialog to the module's component, unlike the fixed 900 by 600 of the
        // patch dialog.
        dialog.pack();
        dialog.setLocationRelativeTo(owner_);
        dialog.setVisible(true);
        // The module is disposed after every closing, whether or not it was saved. Edits that were
        // not saved are not written.
        module.dispose();
    }
}
