/*
 * Atomic data type named "string" whose values are String. The static toString renders any object,
 * turning arrays, nested ones included, into bracketed comma-separated lists, and narrow uses it
 * for non-string input. XML storage marks null with an is-null attribute, so null and the empty
 * string stay distinct.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.lang.reflect.Array;

import org.w3c.dom.Element;

public final class String_ extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "string";
    }

    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof String)
        {
            return value;
        }
        else
        {
            return toString(value);
        }
    }

    /**
     * Null gives "" here, unlike narrow, which keeps null; arrays recurse per element, so new
     * int[][]{{1,2},{3}} gives "[[1,2],[3]]" and a null element leaves nothing between its commas.
     */
    public static String toString(Object o)
    {
        if (o == null)
        {
            return "";
        }
        else if (o instanceof String)
        {
            return (String) o;
        }
        else if (o.getClass().isArray())
        {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            int j = Array.getLength(o);
            for (int i = 0; i < j; i++)
            {
                // Array.get boxes primitive elements, so int[] and Object[] take the same path.
                Object e = Array.get(o, i);
                if (i > 0)
                {
                    sb.append(",");
                }

                sb.append(toString(e));
            }
            sb.append("]");

            return sb.toString();
        }
        else
        {
            return o.toString();
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return String.class;
    }

    @Override
    public void toXml(Element element, Object packed)
    {
        if (packed != null)
        {
            element.setTextContent(packed.toString());
        }
        else
        {
            // The attribute keeps null distinct from ""; fromXml checks it before reading the
            // text.
            element.setAttribute("is-null", "true");
        }
    }

    @Override
    public Object fromXml(Element element, FlowContext ctx)
    {
        if ("true".equals(element.getAttribute("is-null")))
        {
            return null;
        }
        else
        {
            // Without the attribute, empty text reads back as "", not null.
            return element.getTextContent();
        }
    }

    @Override
    public Object wrap(Object innerValue)
    {
        return innerValue;
    }

}
