/*
 * Unchecked exception thrown when a file window cannot be memory-mapped, carrying that window's
 * start offset and byte size.
 */
package ru.telbeza.core.business.io.file.xbin;

public class MemoryMapException extends RuntimeException
{
    public long offset;
    public int size;

    public MemoryMapException(long offset, int size)
    {
        super("Failed memory-mapping @" + offset + " size=" + size);
        this.offset = offset;
        this.size = size;
    }

}
