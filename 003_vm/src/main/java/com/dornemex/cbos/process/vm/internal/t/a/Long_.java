/*
 * Describes the persistent long data type: narrow turns null, any Number or any text into a Long
 * or null, and toXml and fromXml store the value as the element's text content, with empty text
 * read back as null.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import org.w3c.dom.Element;

public final class Long_ extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "long";
    }

    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof Number)
        {
            // The conversion uses longValue, so 2.7 becomes 2 and a double beyond the long range
            // is clamped to the nearest limit.
            return ((Number) value).longValue();
        }
        else
        {
            // Text is trimmed first, so " 42 " narrows to 42L and blank text gives null; text that
            // is not a long makes Long.valueOf throw NumberFormatException.
            String s = value.toString().trim();
            if (s.length() == 0)
            {
                return null;
            }
            else
            {
                return Long.valueOf(s);
            }
        }
    }

    @Override
    public void toXml(Element parent, Object packed)
    {
        if (packed != null)
        {
            parent.setTextContent(packed.toString());
        }
    }

    @Override
    public Object fromXml(Element element, FlowContext ctx)
    {
        // Unlike narrow, fromXml does not trim, so surrounding whitespace reaches Long.valueOf.
        String s = element.getTextContent();
        if (s.length() == 0)
        {
            return null;
        }
        else
        {
            return Long.valueOf(s);
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return Long.class;
    }

    @Override
    public Object wrap(Object innerValue)
    {
        return innerValue;
    }
}
