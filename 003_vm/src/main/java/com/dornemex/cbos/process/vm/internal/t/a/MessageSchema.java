/*
 * Data type named "message" that describes a fixed list of field types and an optional priority
 * field, and converts values into Message objects built with that schema. The constructor checks
 * the priority index against the fields and requires its value class to be Comparable. narrow
 * accepts a message, an array, a collection, or a single value when the schema has one field.
 * toXml writes one "v" child per field and fromXml reads them back in order, with an is-null
 * attribute marking a null message.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.Message;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.lang.reflect.Array;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MessageSchema extends AtomicDataType
{
    /**
     * Set from the negated persistent flag at construction and reported by isTransient.
     */
    private boolean isTransient;
    private DataType[] fields;
    private int priorityField; // 优先级字段。负数表示没有优先级字段。

    public MessageSchema(DataType[] fields, int priorityField, boolean persistent)
    {
        this.isTransient = !persistent;
        this.fields = fields;
        this.priorityField = priorityField;

        // A negative index skips both checks; e.g. with 3 fields index 3 is rejected, and index 2
        // needs a Comparable value class.
        if (priorityField >= 0)
        {
            if (priorityField >= fields.length)
            {
                throw new RuntimeException("优先级字段不存在！");
            }
            else if (!Comparable.class
                                .isAssignableFrom(fields[priorityField].getValueClass()))
            {
                throw new RuntimeException("优先级字段值的类型(" + fields[priorityField] + ")不支持Comparable接口！");
            }
        }
    }

    public DataType[] getFields()
    {
        // Returns a clone of the array, so callers cannot replace the schema's entries, although
        // the field types themselves are shared.
        return fields.clone();
    }

    public DataType getField(int i)
    {
        return fields[i];
    }

    public int getPriorityField()
    {
        return priorityField;
    }

    public int fieldCount()
    {
        return fields.length;
    }

    public String getName()
    {
        return "message";
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object narrow(Object value)
    {
        if (value == null)
        {
            return null;
        }
        else if (value instanceof Message)
        {
            // An existing Message is rebuilt around its content with this schema's fields and
            // priority index.
            return new Message(fields, priorityField, ((Message) value).getContent());
        }
        else if (value instanceof Object[])
        {
            return new Message(fields, priorityField, (Object[]) value);
        }
        else if (value instanceof Collection)
        {
            // Elements are copied in the collection's iteration order.
            Collection c = (Collection) value;
            Object[] list = new Object[c.size()];
            int i = 0;
            for (Object o : c)
            {
                list[i++] = o;
            }

            return new Message(fields, priorityField, list);
        }
        else if (value.getClass().isArray())
        {
            // Covers primitive arrays such as int[], which are not Object[]; Array.get boxes each
            // element.
            Object[] list = new Object[Array.getLength(value)];
            for (int i = 0; i < list.length; i++)
            {
                list[i] = Array.get(value, i);
            }

            return new Message(fields, priorityField, list);
        }
        else if (fields.length == 1)
        {
            // A lone scalar is accepted only when the schema has exactly one field.
            return new Message(fields, priorityField, new Object[] { value });
        }
        else
        {
            throw new IllegalArgumentException(value + "与消息字段不匹配。");
        }
    }

    @Override
    public Class<?> getValueClass()
    {
        return Message.class;
    }

    @Override
    public void toXml(Element element, Object packed)
    {
        if (packed == null)
        {
            // A null message writes no children, only the is-null attribute, which fromXml checks
            // first.
            element.setAttribute("is-null", "true");
            return;
        }

        Message msg = (Message) packed;
        Document doc = element.getOwnerDocument();
        for (int i = 0; i < fields.length; i++)
        {
            Element v = doc.createElement("v");
            element.appendChild(v);
            // Each field type writes its own value into its own "v" element, matched by index.
            fields[i].toXml(v, msg.get(i));
        }
    }

    @Override
    public Object fromXml(Element element, FlowContext ctx)
    {
        if ("true".equals(element.getAttribute("is-null")))
        {
            return null;
        }

        int j = 0;
        NodeList list = element.getChildNodes();
        Object[] values = new Object[fields.length];
        // Only element children named "v" count, and other nodes such as whitespace text are
        // skipped; more "v" elements than fields make fields[j] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < list.getLength(); i++)
        {
            Node node = list.item(i);
            if ((node instanceof Element) && node.getNodeName().equals("v"))
            {
                values[j] = fields[j].fromXml((Element) node, ctx);
                j++;
            }
        }

        // Fewer "v" elements than fields are rejected, e.g. 2 elements for 3 fields.
        if (j == fields.length)
        {
            return new Message(fields, priorityField, values);
        }
        else
        {
            throw new RuntimeException("提供的值与消息字段不匹配。");
        }
    }

    @Override
    public boolean isTransient()
    {
        return isTransient;
    }

    @Override
    public String toString()
    {
        return getName();
    }

    @Override
    public Object wrap(Object innerValue)
    {
        return innerValue;
    }

}
