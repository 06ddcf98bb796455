package ru.telbeza.core.business.common.data;

import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.IrregularGeometry2D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry1D;
import ru.telbeza.core.business.common.data.geometry.RegularGeometry2D;

/**
 * A Request is an object allowing to query Element from a Geometry according to the processing applied to the Geometry.<br>
 * The purpose of this class is to allow to select data corresponding to different criterion, and to ensure that all the data
 * selected by those criterion are contiguous in the Buffer to save.<br>
 * For exemple a processing might want to return the Inlines 3 to 5 of Datablock0, and the Xlines 10 to 20 of Datablock1 (if both
 * Datablocks are strictly identical it is exactly the same for both: the first part of code avoid code redundancy). After that
 * two requests are created (one per Datablock) allowing to retrieve "smartly" the Samples, paving the way for an optimized
 * buffering (just one read for a part of Inlines or Crosslines, saving multiple seeks).<br>
 * This last information won't be necessary for Handlers dealing with data streams but in the case of Handlers using files, this
 * optimization can be crucial. These optimizations will be done in the concrete Request implementation for each Geometry
 * implementation.<br>
 * <br>
 * To summarize, nothing more stand between to user asking for something and Request objects to deal with it. They are simply a
 * mechanism allowing both to select correctly the requested Samples and then, to optimize I/O operations. Deterministic but
 * powerful.
 * 
 * 
 */
public abstract class Request{
    /**
     * Values returned by getMode(); they must stay distinct because they tell one selection kind
     * from another. SELECT_ALL is 0 and the rest count up to 5 in the order declared. Each
     * concrete Request answers one applyTo overload per concrete geometry class (regular and
     * irregular, one and two keys). A Geometry hands itself to the matching overload from
     * invokeRequest, so a new geometry class needs a new overload here and in every subclass.
     */
    public static final int SELECT_ALL = 0;
    public static final int SELECT_KEY1 = 1;
    public static final int SELECT_KEY2 = 2;
    /**
     * A rectangle bounds both keys at once. A Request has no 3-key overload, so a three-key
     * geometry cannot be visited by one.
     */
    public static final int SELECT_RECTANGLE = 3;
    /**
     * The subset modes select several values of one key rather than a single value, as SELECT_KEY1
     * and SELECT_KEY2 do.
     */
    public static final int SELECT_KEY1_SUBSET = 4;
    public static final int SELECT_KEY2_SUBSET = 5;

    /**
     * Returns the nature of this request one of {@link #SELECT_ALL} or {@link #SELECT_KEY1} or {@link #SELECT_KEY2} or
     * {@link #SELECT_RECTANGLE} or {@link #SELECT_KEY1_SUBSET} or {@link #SELECT_KEY2_SUBSET}
     * 
     * @return the nature of this Request
     */
    public abstract int getMode();

    /**
     * Processes the request on the given Inline-based Geometry. This method is an implementation of the Visitor method, and should
     * not be called by the implementation. Instead, just use the {@link Geometry#invokeRequest} method of the corresponding Geometry.
     * 
     * @param g1d the Geometry on which the selection should be done
     * @param bset the BufferSet in the new Sample is needed (can be null only if ad-hoc objects are setted)
     * @return the resulting Element Sample constitued by the Elements selected by this Request
     * @throws DataAccessException
     */
    public abstract Sample applyTo(RegularGeometry1D g1d, BufferSet bset) throws DataAccessException;

    /**
     * Processes the request on the given Inline-based Geometry. This method is an implementation of the Visitor method, and should
     * not be called by the implementation. Instead, just use the {@link Geometry#invokeRequest} method of the corresponding Geometry.
     * 
     * @param g1d the Geometry on which the selection should be done
     * @param bset the BufferSet in the new Sample is needed (can be null only if ad-hoc objects are setted)
     * @return the resulting Element Sample constitued by the Elements selected by this Request
     * @throws DataAccessException
     */
    public abstract Sample applyTo(IrregularGeometry1D g1d, BufferSet bset) throws DataAccessException;

    /**
     * Processes the request on the given Inline-based Geometry. This method is an implementation of the Visitor method, and should
     * not be called by the implementation. Instead, just use the {@link Geometry#invokeRequest} method of the corresponding Geometry.
     * 
     * @param g2d the Geometry on which the selection should be done
     * @param bset the BufferSet in the new Sample is needed (can be null only if ad-hoc objects are setted)
     * @return the resulting Element Sample constitued by the Elements selected by this Request
     * @throws DataAccessException
     */
    public abstract Sample applyTo(RegularGeometry2D g2d, BufferSet bset) throws DataAccessException;

    /**
     * Processes the request on the given Inline-based Geometry. This method is an implementation of the Visitor method, and should
     * not be called by the implementation. Instead, just use the {@link Geometry#invokeRequest} method of the corresponding Geometry.
     * 
     * @param g2d the Geometry on which the selection should be done
     * @param bset the BufferSet in the new Sample is needed (can be null only if ad-hoc objects are setted)
     * @return the resulting Element Sample constitued by the Elements selected by this Request
     * @throws DataAccessException
     */
    public abstract Sample applyTo(IrregularGeometry2D g2d, BufferSet bset) throws DataAccessException;
}
