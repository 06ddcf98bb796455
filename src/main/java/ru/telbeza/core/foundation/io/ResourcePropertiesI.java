/*
 * Contract for reading, writing and enumerating a resource's properties by string key.
 */
package ru.telbeza.core.foundation.io;

import java.util.Map;
import java.util.Set;

public interface ResourcePropertiesI {
	Object getResourceProperty(String propKey);
	void setResourceProperty(String propKey, Object value);
	Set<Map.Entry<String,Object>> entrySet();
}
