/*
 * Attaches a plugin Application to a node in two steps. The pre step inserts the application into
 * the node as a wrapper instruction, and the post step lets the application compile itself against
 * that node.
 */
package com.dornemex.cbos.process.vm.internal.f.plugin;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.wrapper.ApplicationWrapper;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Application;

public class ApplicationInvoke extends Feature {

    public static final String NAME = "application-invoke";

    /**
     * The same application is used by both steps, so the wrapper and the compile call refer to one
     * object.
     */
    private Application app;

    public ApplicationInvoke(Application app) {
        this.app = app;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] { "biz" };
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void preHandle(NodeImpl node) {
        node.insert(new ApplicationWrapper(app));
    }

    @Override
    public void postHandle(NodeImpl node) {
        app.compile(node);
    }

}
