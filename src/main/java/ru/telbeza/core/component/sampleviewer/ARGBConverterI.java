/*
 * Turns float samples into packed ARGB ints, after init sees their buffer.
 */
package ru.telbeza.core.component.sampleviewer;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;

public interface ARGBConverterI
{
	void init (BufferI values);
	
	int toARBG (float f);
}
