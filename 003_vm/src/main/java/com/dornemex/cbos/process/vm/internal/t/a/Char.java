/*
 * Atomic data type named "char" whose values are Character; text is narrowed according to its
 * length, and values round-trip through XML text content.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import org.w3c.dom.Element;

public final class Char extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "char";
    }

    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        
        if (value instanceof Character)
        {
            return value;
        }
        
        String s = value.toString();
        // The length decides the result: empty text gives null, a single character is taken as
        // itself, and longer text is parsed as a decimal code, e.g. "65" becomes 'A' while "5"
        // stays '5'.
        switch (s.length())
        {
            case 0:
                return null;
            case 1:
                return value.toString().charAt(0);
            default:
                // Longer non-numeric text throws NumberFormatException, and codes above 65535 are
                // truncated by the char cast.
                return (char) Integer.parseInt(s);
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return Character.class;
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
        String s = element.getTextContent();
        if (s.length() == 0)
        {
            return null;
        }
        else
        {
            // Reuses narrow, so a stored digit such as "7" reads back as '7' and not as code 7.
            return narrow(s);
        }
    }

    @Override
    public Object wrap(Object innerValue)
    {
        return innerValue;
    }

}
