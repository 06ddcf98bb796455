package ru.telbeza.core.application.geopad;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import ru.telbeza.core.SettingsDirPath;
import ru.telbeza.core.component.splashwindow.SplashWindow;
import ru.telbeza.core.foundation.common.log.Log;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.service.app.PluginsLoader;
import ru.telbeza.utils.Translator;

/**
 * Starts the desktop application: logging, settings directory, splash, the {@link Geopad} kernel
 * and its inputs, the {@link MainWindow} on a directory (the first argument, else the current
 * directory), then the plugins listed in {@code <settings dir>/plugins.conf}.
 */
public class GeopadMain {

    public static void main(String[] args) throws Exception {
        Log.configureDefaults();
        Log.configureApp(Geopad.PRODUCT);
        // The settings directory is also the root of the stored configurations.
        String settingsDir = SettingsDirPath.getSettingsDirPath();
        // Set before the kernel starts, so anything that builds a config store, such as the trash
        // file of the main window, resolves it under this root.
        IOConfigBuilder.instance().setRoot(settingsDir);

        SplashWindow splash = new SplashWindow(GeopadMain.class.getResource("splash.png"),
            Translator.translate("APPLICATION_VERSION"));
        splash.setVisible(true);
        splash.setProgress(Translator.translate("LOADING") + "...", 10);

        Geopad application = new Geopad();
        application.run();
        splash.setProgress(Translator.translate("LOADING") + "...", 60);

        // Only the first argument is used.
        File directory = new File(args.length > 0 ? args[0] : System.getProperty("user.dir"));
        MainWindow[] window = new MainWindow[1];
        Exception[] failure = new Exception[1];
        // The window is built on the event thread. The lambda cannot throw checked exceptions, so
        // a failure is kept and rethrown here on the main thread after the splash is closed.
        SwingUtilities.invokeAndWait(() -> {
            try {
                window[0] = new MainWindow(application.getContext(), directory);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            splash.dispose();
            throw failure[0];
        }

        splash.setProgress(Translator.translate("LOADING") + "...", 90);
        Map<String, Object> bindings = new HashMap<String, Object>();
        bindings.put("application", application);
        bindings.put("window", window[0]);
        // Plugins run before the window is shown and receive the kernel and the window under
        // "application" and "window".
        new PluginsLoader(bindings).initPlugins(settingsDir);

        splash.dispose();
        // Shown on the event thread.
        SwingUtilities.invokeLater(() -> window[0].setVisible(true));
    }
}
