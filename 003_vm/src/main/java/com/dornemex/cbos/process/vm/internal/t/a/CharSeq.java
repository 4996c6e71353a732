/*
 * Data type named "char-sequence" that builds text in a StringBuilder as its inner form and hands
 * out a String. narrow appends each outer value to the builder, creating one when absent, and wrap
 * copies the builder into a String and empties it. fromXml restores the builder form from element
 * text.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.Array;
import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import org.w3c.dom.Element;

/**
 * 字符序列。
 * 
 * 该类型是内置类型，其值类型是java.lang.String，不是StringBuilder。
 * 
 */
public final class CharSeq implements DataType
{
    public final boolean isTransient()
    {
        return false;
    }

    public String getName()
    {
        return "char-sequence";
    }

    public void toXml(Element element, Object packed)
    {
        if (packed != null)
        {
            element.setTextContent(packed.toString());
        }
    }

    public Object fromXml(Element element, FlowContext ctx)
    {
        String s = element.getTextContent();
        if (s.length() == 0)
        {
            return null;
        }
        else
        {
            // Reads back as a builder, the inner form that narrow, wrap and isNull expect, not as
            // the String named by getValueClass.
            return new StringBuilder(s);
        }
    }

    public final boolean isCollection()
    {
        return false;
    }

    public boolean acceptMultiValue()
    {
        return false;
    }

    public boolean isNull(Object innerValue)
    {
        // An empty builder counts as null, as does a missing one; any other inner value fails the
        // cast.
        return ((innerValue == null) ? true : (((StringBuilder) innerValue).length() == 0));
    }

    public Class<?> getValueClass()
    {
        return String.class;
    }

    public Object wrap(Object innerValue)
    {
        if (innerValue == null)
        {
            // A missing builder wraps to an empty string, not null.
            return "";
        }
        else
        {
            StringBuilder sb = (StringBuilder) innerValue;
            String s = sb.toString();
            // Clearing the builder after copying means a second wrap of the same builder returns
            // "" and later narrow calls start from empty.
            sb.delete(0, sb.length());
            return s;
        }
    }

    public Object narrow(Object innerValue, Object outerValue)
    {
        StringBuilder sb = (StringBuilder) innerValue;
        if (sb == null)
        {
            sb = new StringBuilder();
        }
        // Appends to and returns the same builder, so narrowing "ab" and then "c" yields the
        // builder "abc"; a null outer value is appended as "null".
        return sb.append(outerValue);
    }

    public Array toCollection(Object value)
    {
        // Not a collection type, so collection conversion and element type are unsupported.
        throw new UnsupportedOperationException();
    }

    public AtomicDataType getElementType()
    {
        throw new UnsupportedOperationException();
    }

}
