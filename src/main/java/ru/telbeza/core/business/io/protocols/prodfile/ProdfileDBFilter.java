package ru.telbeza.core.business.io.protocols.prodfile;

import ru.telbeza.core.business.io.protocols.file.FileDBFilter;

/**
 * Prodfile database filter.
 */
public class ProdfileDBFilter extends FileDBFilter {
}
