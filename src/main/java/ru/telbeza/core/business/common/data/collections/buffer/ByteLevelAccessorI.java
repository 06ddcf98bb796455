package ru.telbeza.core.business.common.data.collections.buffer;

/**
 * Binary access interface for a Buffer cell.
 */
public interface ByteLevelAccessorI
{
    /**
     * Returns a new array per call; its length depends on the buffer type.
     */
    public abstract byte[] getBytesAt(int index);

}
