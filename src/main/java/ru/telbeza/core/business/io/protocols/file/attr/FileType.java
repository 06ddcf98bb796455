package ru.telbeza.core.business.io.protocols.file.attr;

/**
 * Kinds of file system entries.
 */
public enum FileType {
    /**
     * Only RegularFile, Directory, SymbolicLink and Unknown are produced by the providers shown.
     */
    RegularFile,
    Directory,
    SymbolicLink,
    Socket,
    SpecialFIFO,
    SpecialCharacter,
    SpecialBlock,
    Unknown
}
