/*
 * Runs an external command and turns each standard-output line of the form "name:path" into an
 * insertion-ordered map from name to File; lines without a colon are logged and skipped.
 */
package ru.telbeza.core.foundation.component.diskusage;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.application.console.ExtCommand;

public class ExternalCommandConfigurator {

	private static final Logger LOG = Logger.getLogger(ExternalCommandConfigurator.class);

	public static LinkedHashMap<String, File> getFilesForDiskUsageWidget(String... commandArgs) throws IOException {

		LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();

		ExtCommand.ProcessResult result = ExtCommand.execute(commandArgs);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Disk Usage Widget script configurator results:\n" + result.getDetailedOutput());
		}

		int lineNum = 0;

		// each line is expected as "name:path"
		for (String line : result.output.getStandardOutput()) {
			lineNum++;
			// The limit of 2 keeps later colons in the path, so "Data:C:\x" gives name "Data" and
			// path "C:\x".
			String[] split = line.split(":", 2);
			if (split.length == 2) {
				// A repeated name replaces the earlier path but keeps its first position.
				files.put(split[0], new File(split[1]));
			} else {
				LOG.warn("Ignoring non-conforming line #" + lineNum + " of output:\n" + line);
			}
		}

		return files;
	}
}
