/*
 * Ant task that prints its outputFile attribute and hands it to DumpMain, which writes the data
 * dictionary to that path.
 */
package ru.telbeza.core.tools.datadictionary;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class DumpDataDictionaryAntTask extends Task {
    private String outputFile_;

    public void setOutputFile(String outputFile) {
        outputFile_ = outputFile;
    }

    public void execute() throws BuildException {
        System.out.println("Output file : " + outputFile_);
        DumpMain.main(new String[] {outputFile_});
    }
}
