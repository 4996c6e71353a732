package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.model.Node;

/**
 * Ad Hoc is an activity which can execute ad hoc with the sub-activities.<br>
 * The possible stops are as follow:<br>
 * when its predecessor sub-flows are completed before entering the sub-activities;<br>
 * every time before the sub-activities are triggered;<br>
 * when its predecessor sub-flows are executing after entering the sub-activities;<br>
 * every time when the sub-flows are completed.<br>
 */
public class AdHoc extends Feature {
	
	public static final String NAME = "ad-hoc";
	private Node.Stage stage;
	
	public AdHoc(Node.Stage stage) {
		this.stage = stage;
	}
	
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String[] getCategories() {
		return new String[] {"ad-hoc"};
	}

	@Override
	public int getIndex() {
		return 0;
	}

	@Override
	public void preHandle(NodeImpl node) {
	}

	@Override
	public void postHandle(NodeImpl node) {
		// Deferred choice is inserted first and always, so it comes before the optional error
		// check and the stage wait.
		node.insert(NIS.DEFERRED_CHOICE);
		// The check only sees an ERROR_DELIVER inserted before this call; with none, nothing is
		// added.
		if (node.contains(NIS.ERROR_DELIVER)) {
			node.insert(NIS.CHECK_ERROR_DELIVER);
		}
		// waiting point for prior siblings depends on the configured stage
		switch (stage) {
		case BEFORE_CHILDREN_STARTED:
			node.insert(NIS.WAITING_FOR_PRIOR_SIBLINGS_BEFORE_CHILDREN_STARTED);
			break;
		case BEFORE_CLOSED:
			node.insert(NIS.WAITING_FOR_PRIOR_SIBLINGS_BEFORE_COMPLETED);
			break;
		case BEFORE_READY:
			node.insert(NIS.WAITING_FOR_PRIOR_SIBLINGS_BEFORE_READY);
			break;
		case BEFORE_TRANSFERRING:
			node.insert(NIS.WAITING_FOR_PRIOR_SIBLINGS_BEFORE_TRANSFERRING);
			break;
		// Other stages insert no waiting point, but the node is still marked composite.
		default:
			break;
		}
		node.setComposite();
	}
	
}
