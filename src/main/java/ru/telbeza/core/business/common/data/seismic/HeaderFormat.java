/*
 * Immutable pair of a header type code and a length, both fixed by the constructor; CG_HF_BINARY
 * is type code 2, visible to the package and subclasses.
 */
package ru.telbeza.core.business.common.data.seismic;

public class HeaderFormat implements HeaderFormatI {
    protected static final int CG_HF_BINARY = 2;
    private int length_;
    private int type_;

    public HeaderFormat(int type, int length) {
        this.type_ = type;
        this.length_ = length;
    }

    @Override
    public int getLength() {
        return this.length_;
    }

    @Override
    public int getType() {
        return this.type_;
    }
}
