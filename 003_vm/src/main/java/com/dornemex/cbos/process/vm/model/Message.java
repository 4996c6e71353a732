/*
 * Holds one message's field values with an optional priority. The constructor normalises each
 * value through its DataType and picks out the priority, the getters re-wrap stored values on the
 * way out, and compareTo orders messages by priority.
 */
package com.dornemex.cbos.process.vm.model;

/**
 * 消息
 *
 */
public class Message implements Comparable<Message> {

    private DataType[] fields;
    private Object[] content;
    private Comparable<Object> priority;

    /**
     * fields and content must have equal length or this throws. A negative priorityField means the
     * message has no priority.
     */
    public Message(DataType[] fields, int priorityField, Object[] content) {

        if (fields.length != content.length) {
            throw new RuntimeException("内容与消息的字段数不匹配！");
        }

        this.fields = fields;

        // check value
        Object[] list = new Object[fields.length];
        for (int i = 0, j = content.length; i < j; ++i) {
            // Each value is normalised by its field type before it is stored, and narrow is passed
            // null as its first argument here.
            list[i] = fields[i].narrow(null, content[i]);
        }

        this.content = list;

        if (priorityField >= 0) {
            // A value that is not Comparable throws ClassCastException, and an index past the last
            // field throws; with three fields and priorityField 1, priority is the narrowed second
            // value.
            priority = (Comparable<Object>) list[priorityField];

            if (priority == null) {
                throw new RuntimeException("优先级字段值不可为空！");
            }
        }
    }

    /**
     * 获取内容
     *
     * @return 各字段值的副本
     */
    public Object[] getContent() {

        Object[] cloned = new Object[content.length];
        for (int i = 0; i < content.length; ++i) {
            // The array is new on every call, so a caller writing to its slots leaves this message
            // unchanged.
            cloned[i] = fields[i].wrap(content[i]);
        }

        return cloned;
    }

    /**
     * 获取某个字段的值
     *
     * @param i 字段序号
     * @return 字段值
     */
    public Object get(int i) {
        return fields[i].wrap(content[i]);
    }

    /**
     * 数据长度
     *
     * @return 字段个数
     */
    public int length() {
        return content.length;
    }

    @Override
    public int compareTo(Message msg) {
        // A message built with a negative priorityField cannot be ordered against any other.
        if (priority == null || msg.priority == null) {
            throw new RuntimeException("不支持优先级比较！");
        }

        return priority.compareTo(msg.priority);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality stays identity-based, so two messages with equal priority compare as 0 yet are
        // not equal.
        return super.equals(obj);
    }
}
