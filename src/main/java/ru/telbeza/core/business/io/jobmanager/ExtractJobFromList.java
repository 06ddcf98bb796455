package ru.telbeza.core.business.io.jobmanager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.telbeza.core.business.io.ExternalScriptHelper;
import ru.telbeza.core.foundation.application.console.ExtCommand;

public class ExtractJobFromList {
    private String baseCommand_;

    /**
     * Builds an instance .
     *
     * @throws IOException if can't create the extract command.
     */
    public ExtractJobFromList() throws IOException {
        // Resolves the extractjob.pl script next to this class; fails with IOException if the path
        // cannot be built.
        baseCommand_ = ExternalScriptHelper.buildScriptPath(ExtractJobFromList.class, "extractjob.pl");
    }

    /**
     * Builds an instance of ExtractJobFromList with a given command.
     *
     * @param baseCommand the command to be executed
     */
    public ExtractJobFromList(String baseCommand) {
        baseCommand_ = baseCommand;
    }

    /**
     * Extracts the flat job files of a list job, building a listfile.
     * Throw an exception if fail
     *
     * @param listFile the listFile path.
     * @param includePatches true if patches have to be extracted.
     * @param outputFile the output list file, if any.
     *
     * @return the result of the executed command.
     */
    public ExtCommand.ProcessResult extractJobToFile(File listFile, boolean includePatches, File outputFile) throws IOException {
        return extractJobImpl(listFile, includePatches, outputFile);
    }
    /**
     * Extracts the flat job files of a list job.
     * Throw an exception if fail
     *
     * @param listFile the listFile path.
     * @param includePatches true if patches have to be extracted.
     *
     * @return the result of the executed command.
     */
    public ExtCommand.ProcessResult extractJob(File listFile, boolean includePatches) throws IOException {
        return extractJobImpl(listFile, includePatches, null);
    }

    private ExtCommand.ProcessResult extractJobImpl(File listFile, boolean includePatches, File outputFile) throws IOException  {
        List<String> cmdArgs = new ArrayList<String>();
        /* Set the command to execute. */
        cmdArgs.add(baseCommand_);
        // -r is passed only when patches are to be left out.
        if (!includePatches){
            cmdArgs.add("-r");
        }
        if (outputFile != null) {
            cmdArgs.add("-o");
            cmdArgs.add(outputFile.getAbsolutePath());
        }
        // The list file always comes last, after all options.
        cmdArgs.add(listFile.getAbsolutePath());
        return ExtCommand.execute(cmdArgs.toArray(new String[cmdArgs.size()]));
    }
}
