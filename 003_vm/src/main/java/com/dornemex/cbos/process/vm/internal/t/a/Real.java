/*
 * Atomic data type named "double" whose values are Double; floats, BigDecimals and text are
 * converted, and values are stored as their Double text in XML.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.math.BigDecimal;

import org.w3c.dom.Element;

public final class Real extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "double";
    }

    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof Double)
        {
            return value;
        }        
        else if (value instanceof Float)
        {
            // A Float widens exactly to double, so e.g. 0.1f becomes 0.10000000149011612, not 0.1.
            return (Double) ((Float) value).doubleValue();
        }
        else if (value instanceof Double)
        {
            return ((Double) value).doubleValue();
        }
        else if (value instanceof BigDecimal)
        {
            // A BigDecimal is rounded to the nearest double, so digits beyond double precision are
            // lost.
            return ((BigDecimal) value).doubleValue();
        }
        else
        {
            // Anything else, such as an Integer or a String, goes through its text; empty text
            // gives null, and non-numeric text throws NumberFormatException.
            String s = value.toString();
            if (s.length() == 0)
            {
                return null;
            }
            else
            {
                return new Double(s);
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
        String s = element.getTextContent();
        if (s.length() == 0)
        {
            return null;
        }
        else
        {
            // Double text written by toXml, such as "NaN", "Infinity" or "1.0E10", parses back.
            return new Double(s);
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return Double.class;
    }

    @Override
    public Object wrap(Object innerValue)
    {
        return innerValue;
    }

}
