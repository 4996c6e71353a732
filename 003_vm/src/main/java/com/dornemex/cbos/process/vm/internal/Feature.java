/*
 * Abstract base for node features. Each subclass names itself, reports category strings drawn from
 * the constants below, and hooks into node setup through preHandle and postHandle on a NodeImpl.
 * COMPARATOR orders features by getIndex in ascending order, so a lower index sorts first, and
 * equal indexes compare as equal. toString is final and always returns getName.
 */
package com.dornemex.cbos.process.vm.internal;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

import java.io.Serializable;
import java.util.Comparator;

public abstract class Feature {
    /**
     * Category keys that features report from getCategories; a node can look a feature up by
     * category, as Break and Continue do with LOOP on the parent node.
     */
    public static final String BEGIN = "begin";
    public static final String DATA_AREA_CREATION = "data-area-creation";
    public static final String CHILDREN_START = "children-start";

    public static final String BIZ = "biz";
    public static final String CALLEE = "callee";
    public static final String AD_HOC = "ad-hoc";

    public static final String TRY_CATCH_FINALLY = "tcf";

    public static final String DEFERRED_CHOICE = "deferred-choice";
    public static final String TRANSFER = "transfer";
    public static final String RECEIVER = "receiver";
    public static final String SENDER = "sender";
    public static final String DATA_SYNC = "data-sync";
    public static final String LOOP = "loop";
    public static final String CHILDREN_SYNC = "children-sync";
    public static final String BEFORE_TRANSFER = "before-transfer";
    public static final String RESET_VARS = "reset-vars";
    public static final String CLEAR_VARS = "clear-vars";
    public static final String NOTIFY_PARENT = "notify-parent-before-end";
    public static final String MERGE = "merge";
    public static final String EXIT = "exit";
    public static final String CHILDREN_EXCLUSIVE = "c-x";

    public static final String HALT = "halt";
    public static final String STARTUP = "startup";

    /**
     * feature's name
     *
     */
    public abstract String getName();

    /**
     * categories of this feature; see the constants defined in this type.
     */
    public abstract String[] getCategories();

    /**
     * it is used by COMPARATOR to decide the order of features.
     */
    public abstract int getIndex();

    /**
     * Hook receiving the node being set up; the subclasses shown here all leave it empty and do
     * their work in postHandle.
     */
    public abstract void preHandle(NodeImpl node);

    /**
     * you can call node.insert to insert node implementation.
     *
     * @param node
     */
    public abstract void postHandle(NodeImpl node);

    @Override
    public final String toString() {
        return getName();
    }

    /**
     * Stateless, serializable comparator shared by all callers; sorting with it puts index 0 ahead
     * of Integer.MAX_VALUE, so Break (0) comes before CancelChildrenWhen (Integer.MAX_VALUE).
     */
    public static final Comparator<Feature> COMPARATOR = new FeatureComparator();

    private static class FeatureComparator implements Comparator<Feature>, Serializable {
        private static final long serialVersionUID = -6692951917112369981L;

        @Override
        public int compare(Feature o1, Feature o2) {
            // Comparing explicitly instead of returning i1 - i2 avoids int overflow for far-apart
            // indexes, such as -2 against Integer.MAX_VALUE, which would wrap to a positive result
            // and reverse the order.
            int i1 = o1.getIndex();
            int i2 = o2.getIndex();
            if (i1 < i2) {
                return -1;
            } else if (i1 > i2) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
