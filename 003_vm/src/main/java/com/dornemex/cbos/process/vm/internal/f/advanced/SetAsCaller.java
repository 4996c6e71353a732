/*
 * Turns a node into a call site for another node of the same flow, found by id. preHandle makes
 * the calling node composite, and postHandle then looks up and checks the target. Once the
 * target's variables are solidified, postHandle binds arguments and return variables by position.
 * It then sets an Output that copies the callee's returns into the caller's variables and inserts
 * the instruction that starts the target's children. Until then the feature is queued as a lazy
 * feature on the flow.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.Output;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;

public class SetAsCaller extends Feature {

    public static final String NAME = "set-as-caller";

    private String[] paramVarNames;

    private String[] returnVarNames;

    private VariableImpl<?>[] paramVars;

    private VariableImpl<?>[] returnVars;

    /**
     * Resolved once by checkTarget and reused afterwards.
     */
    private NodeImpl target;

    private String targetId;

    /**
     * @param paramVarNames
     *            与SetAsCallee指定的形参顺序对应
     * @param returnVarNames
     *            与被调节点SetAsCallee设定的返回值顺序对应
     */
    public SetAsCaller(String targetId, String[] paramVarNames,
            String[] returnVarNames) {
        if (targetId == null || paramVarNames == null || returnVarNames == null) {
            throw new NullPointerException();
        }
        this.paramVarNames = paramVarNames;
        this.returnVarNames = returnVarNames;
        this.targetId = targetId;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] { "data-area-creation", "children-start", "biz",
                "c-x" };
    }

    @Override
    public int getIndex() {
        return 0;
    }

    public VariableImpl<?>[] getParamVars() {
        return paramVars.clone();
    }

    public VariableImpl<?>[] getReturnVars() {
        return returnVars.clone();
    }

    public NodeImpl getTarget() {
        return target;
    }

    @Override
    public void preHandle(NodeImpl node) {
        node.setComposite();
    }

    /**
     * Requires a composite target with a SetAsCallee under the "biz" key and matching parameter
     * and return counts; for example, 2 argument names against a callee with 3 parameters fail
     * here.
     */
    private void checkTarget(NodeImpl node) {
        if (target != null) {
            return;
        }

        target = node.getFlow().getNode(targetId);
        if (!target.isComposite()) {
            throw new RuntimeException("节点(" + target + ")不是复合节点，不能被调用．");
        } else {
            Feature f = target.getFeature("biz");
            if (!(f instanceof SetAsCallee)) {
                throw new RuntimeException("节点(" + target
                        + ")没有设置为被调用者，不能作为调用目标．");
            }
            SetAsCallee callee = (SetAsCallee) f;
            if (callee.getParamsCount() != paramVarNames.length) {
                throw new RuntimeException("参数个数不匹配！");
            }
            if (callee.getReturnsCount() != returnVarNames.length) {
                throw new RuntimeException("返回值个数不匹配！");
            }
        }
    }

    @Override
    public void postHandle(NodeImpl node) {
        // returnVars stays null until the target is solidified, so a run deferred at the lazy
        // check below still does the binding when it runs again.
        if (returnVars != null) {
            return;
        }
        checkTarget(node);

        // The callee's resolved return variables are read only once the target's variables are
        // solidified.
        if (!target.variablesWereSolidified()) {
            node.getFlow().addLazyFeature(this, node);
            return;
        }

        // 将参数与返回值关联到调用者节点背后的变量
        SetAsCallee callee = (SetAsCallee) target.getFeature("biz");
        paramVars = new VariableImpl[paramVarNames.length];
        for (int i = 0; i < paramVarNames.length; i++) {
            paramVars[i] = node.retrieveVariable(paramVarNames[i]);
        }

        VariableImpl<?>[] formalReturns = callee.getReturnVars();
        returnVars = new VariableImpl[returnVarNames.length];
        for (int i = 0; i < returnVarNames.length; i++) {
            returnVars[i] = node.retrieveVariable(returnVarNames[i]);
            if (returnVars[i].isSingleton()) {
                throw new RuntimeException(returnVars[i] + "是单例变量，不能作为("
                        + node + ")返回值。");
            }
        }

        // 被调节点的返回值输出到调用者的返回值变量
        Output output = new Output(formalReturns, returnVars);

        node.setOutput(output);

        // 启动目标的子节点
        node.insert(NIS.START_TARGET_SUB_NODES);

        // 如果目标有补偿逻辑，需要为调用者也生成补偿逻辑
        if (target
                .contains(NIS.START_UP_COMPENSATION_ON_DELIVERED)) {
            node.insert(NIS.START_UP_COMPENSATION_ON_DELIVERED);
            node.insert(NIS.START_UP_COMPENSATION_ON_TERMINATED);
        }
    }

}
