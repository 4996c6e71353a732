/*
 * One node of the layout tree built by Diagram. A Group block holds activities and subgroups as
 * children, an Activity block may hold groups as children, and Join blocks are added during layout
 * to merge branches. Each block also keeps prior and next edge lists, which stay null until the
 * first add. It also keeps layout values (width, height, top, left, x, y) that Type writes during
 * layout and locate. sortChildren links sibling activities through their prior ids and then
 * reorders the children so each prior comes before the blocks that follow it.
 */
package com.dornemex.cbos.process.vm.utils.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Block implements Node {
	private Type type;
	private String id;
	private Activity act;
	private LinkedList<Block> children;
	private Block parent;
	private int x;
	private int y;
	private Diagram graph;
	private int width;
	private int height;
	private int top;
	private int left;
	private List<Block> nexts;
	private List<Block> priors;

	/**
	 * Join constructor: the random UUID id cannot collide with an activity or group id. The parent
	 * is recorded, but the join is not added to the parent's children.
	 */
	public Block(Diagram graph, Block parent) {
		this.id = UUID.randomUUID().toString();
		this.type = Type.Join;
		this.graph = graph;
		this.parent = parent;
	}

	public Block(Diagram graph, Activity act) {
		this.id = act.getId();
		this.type = Type.Activity;
		this.act = act;
		this.graph = graph;
	}

	public Block(Diagram graph, String id) {
		this.id = id;
		this.type = Type.Group;
		this.graph = graph;
	}

	public Activity getActivity() {
		return this.act;
	}

	@Override
	public String getId() {
		return id;
	}

	public Type getType() {
		return this.type;
	}

	public LinkedList<Block> getChildren() {
		return this.children;
	}

	public Block getParent() {
		return this.parent;
	}

	public Diagram getGraph() {
		return this.graph;
	}

	public void addChild(Block child) {
		child.parent = this;
		if (this.children == null) {
			this.children = new LinkedList<Block>();
		}
		this.children.add(child);
	}

	public void addNext(Block next) {
		if (this.nexts == null) {
			this.nexts = new LinkedList<Block>();
		}
		this.nexts.add(next);
	}

	/**
	 * A prior whose id equals the grandparent's is dropped, because the parent group is itself
	 * linked under that block by createLink2Parent. Only this side is skipped: an addNext the
	 * caller made on the other block still stands.
	 */
	public void addPrior(Block prior) {
		if (this.parent != null && this.parent.parent != null
				&& this.parent.parent.getId().equals(prior.getId())) {
			return;
		}
		if (this.priors == null) {
			this.priors = new LinkedList<Block>();
		}
		this.priors.add(prior);
	}

	/**
	 * Resetting an emptied list to null keeps null meaning "no priors", which sort,
	 * createLink2Parent and Type's layout choices all test for.
	 */
	void removePrior(Block prior) {
		this.priors.remove(prior);
		if (this.priors.size() == 0) {
			this.priors = null;
		}
	}

	void removeNext(Block next) {
		this.nexts.remove(next);
		if (this.nexts.size() == 0) {
			this.nexts = null;
		}
	}

	@Override
	public List<Block> getPriors() {
		return this.priors;
	}

	@Override
	public List<Block> getNexts() {
		return this.nexts;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Must run before the group's width is computed, because Type.Group picks its arrangement from
	 * the sorted last child.
	 */
	void sortChildren() {
		if (this.children == null) {
			return;
		}
		calcPriorAndNext();
		sort();
	}

	/**
	 * Sorting starts only from children with no nexts (end nodes) and walks backwards. With C
	 * after B and B after A, scanning C gives [C], then [B, C], then [A, B, C].
	 */
	private void sort() {
		LinkedList<Block> sortedActivities = new LinkedList<Block>();
		HashMap<Block, List<Block>> scanned = new HashMap<Block, List<Block>>();
		for (Block child : this.children) {
			// 结束节点
			if (child.getNexts() == null) {
				scan(sortedActivities, child, scanned);
			}
		}
		this.children = sortedActivities;
	}

	private void scan(LinkedList<Block> sortedActivities, Block block, Map<Block, List<Block>> scanned) {
		// A block scanned before moves the same blocks, itself and all its priors, to the front in
		// the same order again, so that order is reused instead of walking its priors once more.
		List<Block> again = scanned.get(block);
		if (again != null) {
			sortedActivities.removeAll(again);
			sortedActivities.addAll(0, again);
			return;
		}
		// Adding first and then recursing into the priors puts each prior ahead of the block that
		// follows it; a block already placed for another successor moves ahead of this one.
		sortedActivities.remove(block);
		sortedActivities.addFirst(block);
		HashSet<Block> moved = new HashSet<Block>();
		moved.add(block);
		List<Block> priors = block.priors;
		if (priors != null) {
			for (Block prior : priors) {
				scan(sortedActivities, prior, scanned);
				moved.addAll(scanned.get(prior));
			}
		}
		// The cached list is the first moved.size() entries, with shared priors counted once.
		scanned.put(block, new ArrayList<Block>(sortedActivities.subList(0, moved.size())));
	}

	private void calcPriorAndNext() {
		for (Block child : children) {
			Activity act = child.getActivity();
			// 子组没有活动
			if (act == null) {
				continue;
			}
			String[] priorActIds = act.getPriorActIds();
			if (priorActIds == null) {
				continue;
			}
			for (String actId : priorActIds) {
				// Each prior id must name a block already in the diagram, whether an activity or a
				// group in any part of the tree.
				Block prior = this.graph.get(actId);
				prior.addNext(child);
				child.addPrior(prior);
			}
		}
	}

	@Override
	public String toString() {
		return this.act == null ? this.id : this.act.getTitle();
	}
}
