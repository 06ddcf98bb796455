/*
 * Formats Long byte sizes as text through a SizeConverter, whose multiplier standard is fixed at
 * construction; no image is ever supplied.
 */
package ru.telbeza.core.foundation.common.property;

import javax.swing.ImageIcon;

import ru.telbeza.core.foundation.common.SizeConverter;
import ru.telbeza.core.foundation.common.ValueFormatter;

public class SizeValueFormatter implements ValueFormatter<Long>
{

    private SizeConverter converter_;

    public SizeValueFormatter(boolean isBinary)
    {
        // true selects IEC 1024 multipliers, false selects SI 1000.
        converter_ = new SizeConverter(isBinary? SizeConverter.Standard.IEC_1024: SizeConverter.Standard.SI_1000,
                SizeConverter.Compactness.OnlyMultiplierIfAny);
    }

    @Override
    public String getDisplayableText(Long value)
    {
        // A null value yields an empty string.
        return value==null ? "": converter_.convertValueToText(value.longValue());
    }

    @Override
    public ImageIcon getDisplayableImage(Long value)
    {
        return null;
    }

    public SizeConverter getConverter()
    {
        return converter_;
    }

}
