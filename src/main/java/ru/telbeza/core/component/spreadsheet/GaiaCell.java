package ru.telbeza.core.component.spreadsheet;

/**
 * Cell position together with the renderable that styles it.
 */
public class GaiaCell
{
    private RenderableI renderable_;
    private int row_;
    private int column_;

    /**
     * GaiaCell Constructor.
     * 
     * @param row The row number of the cell.
     * @param column The column number of the cell.
     * @param renderable The RenderableI for styling the cell.
     */
    public GaiaCell(int row, int column, RenderableI renderable)
    {
        this.row_ = row;
        this.column_ = column;
        this.renderable_ = renderable;
    }

    /**
     * Gets the row number.
     * 
     * @return The row number.
     */
    final public int getRow()
    {
        return row_;
    }

    /**
     * Gets the column number.
     * 
     * @return The column number.
     */
    final public int getColumn()
    {
        return column_;
    }

    public RenderableI getRenderable()
    {
        return renderable_;
    }

}
