/*
 * Atomic data type named "decimal" whose values are BigDecimal; other inputs are converted through
 * their text, and values are stored as their toString form in XML text.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.math.BigDecimal;

import org.w3c.dom.Element;

public final class Decimal extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    public String getName()
    {
        return "decimal";
    }

    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof BigDecimal)
        {
            return value;
        }
        else
        {
            // Anything that is not a BigDecimal goes through toString, e.g. Double 0.1 becomes
            // "0.1" and then BigDecimal 0.1; text that is not a number throws
            // NumberFormatException.
            return new BigDecimal(value.toString());
        }
    }

    @Override
    public void toXml(Element element, Object packed)
    {
        if (packed != null)
        {
            // BigDecimal.toString may use exponent notation such as 1E+3, which the
            // BigDecimal(String) constructor in fromXml accepts.
            element.setTextContent(packed.toString());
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
            return new BigDecimal(s);
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return BigDecimal.class;
    }

    @Override
    public Object wrap(Object innerValue)
    {
        // BigDecimal is immutable, so no copy is made.
        return innerValue;
    }
}
