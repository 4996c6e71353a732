/*
 * Atomic data type named "boolean" whose values are java.lang.Boolean; other inputs are converted
 * by parsing their text, and values are stored as XML text content.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import org.w3c.dom.Element;

public final class Boolean_ extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "boolean";
    }

    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof Boolean)
        {
            return value;
        }
        else
        {
            // Parsing yields true only for "true" ignoring case, so e.g. "yes" or the number 1
            // narrow to false.
            return Boolean.parseBoolean(value.toString());
        }
    }

    @Override
    public void toXml(Element element, Object packed)
    {
        if (packed != null)
        {
            element.setTextContent(packed.toString());
        }
    }

    @Override
    public Object fromXml(Element element, FlowContext ctx)
    {
        // Empty text reads back as null, matching toXml leaving the element empty for null.
        String s = element.getTextContent();
        if (s.length() == 0)
        {
            return null;
        }
        else
        {
            // valueOf applies the same case-insensitive match, so any text other than "true" reads
            // as false.
            return Boolean.valueOf(s);
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return Boolean.class;
    }

    @Override
    public Object wrap(Object innerValue)
    {
        // Boolean values are immutable, so they are returned as is.
        return innerValue;
    }
}
