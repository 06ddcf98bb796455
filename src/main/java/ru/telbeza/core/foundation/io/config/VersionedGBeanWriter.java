package ru.telbeza.core.foundation.io.config;

import java.io.IOException;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;

/**This writer behaves like the GBeanWriter, except that the filePath
 * it writes to is either the "current" file, or the next version to consider.
 * This way, the config files are versioned.
 */
public class VersionedGBeanWriter 
extends GBeanWriter {

  /** In this implementation, this will set the file path to the
   * "current" version of the gbean file. 
   * 
   */
  public Status init(String filePath) {
    // The path is chosen once at init time, and dumps go to that version.
    return super.init(VersionedGBeanUtils.getNewVersion(filePath).getPath());
  }
  public void dumpGBean(GBeanI bean) throws IOException {
    super.dumpGBean(bean);
    // Runs after writing, so the new file counts as one of the kept versions.
    VersionedGBeanUtils.cleanupVersions(getFilePath());
  }
}
