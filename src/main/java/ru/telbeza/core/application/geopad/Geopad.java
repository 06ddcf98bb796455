package ru.telbeza.core.application.geopad;

import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.ProcessExec;
import ru.telbeza.core.foundation.application.console.SimpleConsole;
import ru.telbeza.core.foundation.gcomponent.GuiApplication;

/**
 * The application kernel: its context holds the inputs the core components read (configuration
 * managers, console and process runner). Started by {@link GeopadMain}.
 */
public class Geopad extends GuiApplication {

    /** Name of the application, also its config store under the settings directory. */
    public static final String PRODUCT = "Geopad";

    public Geopad() {
        super(PRODUCT, null);
    }

    @Override
    protected void registerData() {
        // The superclass inputs come first. The core managers are then read in user mode (false).
        super.registerData();
        CoreInputs.register(getContext(), false, PRODUCT);
        // Output of the commands run by the components (shell, diff, lsub, import/export).
        SimpleConsole console = new SimpleConsole(null, PRODUCT);
        // The console is registered and built before ProcessExec, which is given it.
        getContext().registerInput(ConsoleI.class, console);
        getContext().registerInput(ProcessExec.class, new ProcessExec(console));
    }
}
