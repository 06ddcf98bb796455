/*
 * Describes an evenly spaced series of nb numeric keys that starts at min and steps by inc,
 * derives the last key from those three values, and prints the range in a compact text form.
 */
package ru.telbeza.core.business.io.protocols.wz;

/**
 * Holds geometry keys range data.
 */
public class GeometryKeyRange
{
    /**
     * Minimum key value.
     */
    public double min;
    
    /**
     * Increment value.
     */
    public double inc;
    
    /**
     * Number of keys in range.
     */
    public long nb;
    
    /**
     * Constructor.
     */
    public GeometryKeyRange(double min, double inc, long nb)
    {
        this.min = min;
        this.inc = inc;
        this.nb = nb;
    }
    
    public double getMin ()
    {
        return min;
    }
    
    public void setMin (double min)
    {
        this.min = min;
    }
    
    public double getMax ()
    {
        // The last key is the first plus (nb - 1) steps, e.g. min 10, inc 2.5, nb 5 gives 10 + 2.5
        // * 4 = 20.
        return min + inc * (nb - 1);
    }
    
    public double getInc ()
    {
        return inc;
    }
    
    public void setInc (double inc)
    {
        this.inc = inc;
    }
    
    public long getNb ()
    {
        return nb;
    }
    
    public void setNb (long nb)
    {
        this.nb = nb;
    }
    
    public String toString ()
    {
        // For example, min 0, inc 1, nb 3 prints "0 - 2, INC=1; NB=3".
        return cleanup(getMin()) + " - " + cleanup(getMax()) + ", INC=" + cleanup(getInc()) + "; NB=" + getNb();  
    }
    
    /**
     * Removes trailing '.0' if any.
     */
    private String cleanup(double value)
    {
        String result = String.valueOf(value);
        // Only a literal ".0" suffix is removed, so "2.5" and "1.0E10" are left unchanged.
        if (result.endsWith(".0"))
        {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }
}
