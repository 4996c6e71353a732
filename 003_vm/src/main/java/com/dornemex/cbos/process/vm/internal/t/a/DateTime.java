/*
 * Atomic data type named "datetime" whose values are java.util.Date. narrow chooses a date pattern
 * from the separators found in the text, toXml always writes the slash form with seconds, and
 * fromXml parses that back through narrow. wrap returns a fresh copy of the Date.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public final class DateTime extends AtomicDataType
{
    @Override
    public final boolean isTransient()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "datetime";
    }

    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof Date)
        {
            return value;
        }
        else
        {
            String s = value.toString();
            try
            {
                // Separators are only recognised after position 0, so text that starts with one
                // falls through to a later branch or is rejected.
                Date d;
                if (s.indexOf("-") > 0)
                { // yyyy-MM-dd
                    // No colon means date only, a colon without T means a space-separated time,
                    // and a T selects the T-separated form; e.g. text containing "-", ":" and "T"
                    // takes the third pattern.
                    if (s.indexOf(":") < 0)
                    { // yyyy-MM-dd
                        // A fresh formatter is created for each parse; DateFormat.parse(String)
                        // may stop before the end of the text, so trailing characters are ignored.
                        d = new SimpleDateFormat("yyyy-MM-dd").parse(s);
                    }
                    else if (s.indexOf("T") < 0)
                    { // yyyy-MM-dd HH:mm:ss
                        d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
                    }
                    else
                    { // yyyy-MM-ddThh24:mi:ss
                        d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(s);
                    }
                }
                else if (s.indexOf("/") > 0)
                {
                    if (s.indexOf(":") < 0)
                    { // yyyy/MM/dd
                        d = new SimpleDateFormat("yyyy/MM/dd").parse(s);
                    }
                    else if (s.indexOf("T") < 0)
                    { // yyyy/MM/dd HH:mm:ss
                        d = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(s);
                    }
                    else
                    { // yyyy/MM/ddThh24:mi:ss
                        d = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ss").parse(s);
                    }
                }
                else if (s.indexOf("年") > 0)
                {
                    // The year, month and day markers are quoted literals; a colon selects the
                    // form with a space-separated time.
                    if (s.indexOf(":") < 0)
                    { // yyyy年MM月dd日
                        d = new SimpleDateFormat("yyyy'年'MM'月'dd'日'").parse(s);
                    }
                    else
                    { // yyyy年MM月dd日 HH:mm:ss
                        d = new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH:mm:ss").parse(s);
                    }
                }
                else
                {
                    // Text with none of the three separators is rejected with the same message as
                    // a parse failure.
                    throw new RuntimeException("(" + s + ")是非法的日期/时间！");
                }

                return d;
            }
            catch (ParseException e)
            {
                // The ParseException is rethrown as an unchecked RuntimeException that carries
                // only the text.
                throw new RuntimeException("(" + s + ")是非法的日期/时间！");
            }
        }
    }

    @Override
    public void toXml(Element element, Object packed)
    {
        if (packed != null)
        {
            // Writes the slash form with seconds, which narrow accepts, so values round-trip to
            // the second and milliseconds are dropped.
            String s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) packed);

            element.setTextContent(s);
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
            return narrow(s);
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return Date.class;
    }

    @Override
    public Object wrap(Object innerValue)
    {
        if (innerValue == null)
        {
            return null;
        }
        else
        {
            // Returns a copy, so changing the returned Date does not change the stored one.
            return new Date(((Date) innerValue).getTime());
        }
    }
}
