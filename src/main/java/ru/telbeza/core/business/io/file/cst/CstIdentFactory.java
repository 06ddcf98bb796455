package ru.telbeza.core.business.io.file.cst;

/**
 * Used for efficiency.  Reuses Integer keys. The approach used here limits the
 * number of Integer objects in most instances.  Use int only otherwise.  
 * Use int static final constants in reusable classes.
 * 
 */
public class CstIdentFactory {
    private Integer[] _integers;
    /**
     * Header word indices 0 to 64 are cached, which covers the 64 header words plus one.
     */
    private int _headerLimit = 65;
    
    private static CstIdentFactory _instance = null;

    private CstIdentFactory()
    {
        _integers = new Integer[_headerLimit];
        for (int i=0; i< _headerLimit; i++)
            _integers[i] = new Integer(i);
    }
    
    public static CstIdentFactory instance()
    {
        // Lazy creation is unsynchronized, so concurrent first calls may build separate instances.
        // They return equal Integer values either way.
        if (_instance == null)
            _instance = new CstIdentFactory();
        return _instance;
    }
    
    public static Integer getHeaderIdent(int value)
    {
        return instance().getHeaderIdent_(value);
    }
    
    private Integer getHeaderIdent_(int value)
    {
        Integer val = null;
        if (value>=0 && value < _headerLimit)
            val = _integers[value];
        // Indices outside the cache range, including negatives, get a fresh Integer that is equal
        // but not the identical object.
        if (val == null)
            val = Integer.valueOf(String.valueOf(value));
        return val;
    }

}
