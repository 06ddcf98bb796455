/*
 * Runs a shell command built from the "command" property and stores its standard output as the
 * message data.
 */
package ru.telbeza.core.integration.adaptor;

import java.io.IOException;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.OutputListConsole;
import ru.telbeza.core.foundation.application.console.ProcessExec;

public class ScriptProcessor extends AbstractProcessor {

    private static final Logger LOGGER = Logger.getLogger(ScriptProcessor.class);

    @Override
    public Message process( Message msg ) {
        String command = properties_.get("command");
        // Message parameters are appended space-separated: command "ls" with parameters [-l, /tmp]
        // gives "ls -l /tmp".
        for (String e : msg.getParameters()) {
            command += " "+e;
        }
        try {
            OutputListConsole sdsOutput = new OutputListConsole();
            ProcessExec processExec = new ProcessExec(sdsOutput);
            LOGGER.info(command);
            processExec.executeCommand(command, true);
            msg.setData(sdsOutput.getStandardOutput());
        } catch (IOException ex) {
            LOGGER.error("Cannot process the command: "+command, ex);
        }
        return msg;
    }
}
