/*
 * Contract for reading a file's attributes into FileInfo, exposing them as a ConfigI and giving
 * each attribute's PropertyType.
 */
package ru.telbeza.core.business.io.protocols.file.attr;

import java.io.File;
import java.util.List;

import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.property.PropertyType;

public interface FileInfoProviderI {

    public List<String> getUserFriendlyProperties();

    public FileInfo getFileInfo(File file);

    public ConfigI getAsConfig(FileInfo info);

    public PropertyType getPropertyType(String property);

}
