/*
 * Atomic data type named "err$" that holds exceptions and persists them as hex text of their
 * serialized bytes. toString and toError are the two directions, used by toXml and fromXml
 * respectively, and null and the empty string stand for each other.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.utils.Serialization;
import com.dornemex.cbos.process.vm.utils.app.Encoding;

import org.w3c.dom.Element;

/**
 * 错误类型。
 * 
 * 该类型是内置类型，其值类型是Exception。
 * 
 */
public final class Error_ extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "err$";
    }

    @Override
    public Object narrow(Object value)
    {
        // Only null or an Exception is accepted; anything else, including a java.lang.Error, which
        // is not an Exception, throws IllegalArgumentException.
        if (value == null || value instanceof Exception)
        {
            return value;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return Exception.class;
    }

    @Override
    public void toXml(Element element, Object packed)
    {
        // A null value writes empty text, because toString maps null to "".
        element.setTextContent(toString((Throwable) packed));
    }

    @Override
    public Object fromXml(Element element, FlowContext ctx)
    {
        // Empty text gives null; any other text must be hex of a serialized Throwable, or the cast
        // in toError fails.
        return toError(element.getTextContent());
    }

    @Override
    public Object wrap(Object innerValue)
    {
        return innerValue;
    }

    /**
     * 将错误对象转换为Hex编码的字符串。
     * 
     * @param error - 符合序列化要求的错误对象。
     * 
     * @return 编码后的字符串。
     * 
     */
    public static String toString(Throwable error)
    {
        if (error == null)
        {
            return "";
        }
        
        byte[] bytes = Serialization.toBytes(error);
        return new String(Encoding.HEX.encode(bytes));
    }

    /**
     * 将Hex编码的字符串转原为错误对象。
     * 
     * @param e - Hex编码的字符串。
     * 
     * @return 错误对象。
     * 
     */
    public static Throwable toError(String e)
    {
        if ((e == null) || (e.length() == 0))
        {
            return null;
        }
        else
        {
            // Reverses toString: hex text is decoded to bytes, which are deserialized and cast to
            // Throwable.
            byte[] bytes = Encoding.HEX.decode(e.getBytes());
            return (Throwable) Serialization.fromBytes(bytes);
        }
    }

}
