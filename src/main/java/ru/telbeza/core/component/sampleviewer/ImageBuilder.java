/*
 * Turns a numeric buffer into an ARGB image. toARGB first lets the converter scan the whole
 * buffer, then converts each sample read through getDataAsFloat, writes NaN as 0, and transposes
 * the layout when swapDims is set. makeBufferedImage checks the size, calls toARGB, and wraps the
 * int array in a packed raster with the default RGB color model.
 */
package ru.telbeza.core.component.sampleviewer;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.BufferI;

public class ImageBuilder
{
	private static final Logger LOGGER = Logger.getLogger (ImageBuilder.class); 

	/**
	 * init records the minimum and maximum of the buffer. toARBG scales a value into 0..1 and maps
	 * it onto 1024 steps from red through yellow, green and cyan to blue. NaN samples fail every
	 * comparison in init, so they do not affect the range.
	 */
	public static class RainbowARGBConverter implements ARGBConverterI
	{
		float span_;
		float min_;
		float max_;
		
		@Override
		public void init (BufferI values)
		{
			min_ = Float.MAX_VALUE;
			max_ = -Float.MAX_VALUE;

			int size = (int)values.getSize ();
			for (int i = 0; i < size; i++)
			{
				float value = getDataAsFloat(values, i);
				min_ = (value < min_) ? value : min_;
				max_ = (value > max_) ? value : max_;
			}
			
			span_ = max_ - min_;
		}
		
		@Override
		public int toARBG (float f)
		{
			// With min 0 and max 100, f=60 gives 0.6, so b=614; 614>>8 is 2 (green to cyan), so b
			// becomes 102 and the result is 0xFF00FF66.
			f = (f - min_) / span_;
			// 4 colors
			int b = (int) (f * 1024.0f);
			// the maximum value maps to the last color
			if (b >= 1024)
			{
				b = 1023;
			}

			switch (b >> 8)
			{
				// default alpha = ff
			case 0: // red -> yellow
				b = 0xFFFF0000 + (b << 8);
				break;
			case 1: // yellow -> green
				b -= 256;
				b = 0xFF00FF00 + ((0xFF - b) << 16);
				break;
			case 2: // green -> cyan
				b -= 512;
				b = 0xFF00FF00 + b;
				break;
			case 3: // cyan -> blue
				b -= 768;
				b = 0xFF0000FF + ((0xFF - b) << 8);
				break;
			}

			return b;
		}
	}
	
	
	 public static BufferedImage makeBufferedImage (BufferI source,
			 int width, int height, boolean swapDims,
            boolean flipDim1, boolean flipDim2,
            ARGBConverterI converter)
	    {
	        BufferedImage result = null;

	        // The product is computed in long so that large dimensions cannot overflow int before
	        // the comparison.
	        if (source.getSize () != (long)width * (long)height)
	        {
	        	LOGGER.error ("Width and height don't match the buffer size");
	            return null;
	        }

	        int[] bm = null;

	        bm = toARGB (source, width, height, swapDims, flipDim1, flipDim2, converter);

	        // The masks read each int as alpha in the top byte followed by red, green and blue,
	        // which is the layout the converter produces and that ColorModel.getRGBdefault
	        // expects.
	        int[] bandMasks = new int[]
	        { 0x00ff0000, 0x0000ff00, 0x000000ff, 0xff000000 };

	        DataBufferInt dataBuffer = new DataBufferInt (bm, width * height);

	        WritableRaster raster = Raster.createPackedRaster (dataBuffer, width,
	                height, width, bandMasks, null);

	        ColorModel colorModel = ColorModel.getRGBdefault ();
	        result = new BufferedImage (colorModel, raster, false, null);

	        return result;
	    }
		
	    public static int[] toARGB (BufferI source, int dim1, int dim2,
	            boolean swapDims, boolean flipDim1, boolean flipDim2,
	            ARGBConverterI converter)
	    {
	        converter.init (source);
	        
	        int size = (int) source.getSize();

	        int[] result = new int[size];


	        for (int srcIndex = 0; srcIndex < size; srcIndex++)
	        {
	            int destIndex;
	            
	            if (swapDims)
	            {
	                // Transposes the layout: source rows of dim2 values become destination rows of
	                // dim1 values. For example, with dim1=2 and dim2=3, srcIndex 4 gives i=1 and
	                // j=1, so destIndex is 3.
	                int i = srcIndex % dim2;
	                int j = srcIndex / dim2;
	                destIndex = i * dim1 + j;
	            }
	            else
	            {
	                destIndex = srcIndex;
	            }

	            float value = getDataAsFloat(source, srcIndex);
	            
	            if (value != value)
	            {
	            	// A zero pixel has alpha 0, so NaN samples come out fully transparent.
	            	result[destIndex] = 0;
	            }
	            else
	            {
		            result[destIndex] = converter.toARBG(value);
	            }
	        }

	        return result;
	    }
	   
		/**
		 * @param buf
		 * @param index
		 * @return value in float
		 */
		protected static float getDataAsFloat (BufferI buf, long index)
		{
			// Element types other than the six primitive types handled here read as 0.
			Class<?> type = buf.getType ();

			if (type == float.class)
			{
				return buf.getFloat (index);
			}
			else if (type == double.class)
			{
				return (float) buf.getDouble (index);
			}
			else if (type == int.class)
			{
				return (float)buf.getInt (index);
			}
			else if (type == long.class)
			{
				return (float)buf.getLong (index);
			}
			else if (type == short.class)
			{
				return buf.getShort (index);
			}
			else if (type == byte.class)
			{
				return buf.getByte (index);
			}
			else
			{
				return 0f;
			}
		}
}
