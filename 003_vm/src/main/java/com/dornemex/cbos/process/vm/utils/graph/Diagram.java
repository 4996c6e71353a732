/*
 * Builds a laid-out diagram from activities and exports it as JSON. The constructor runs in a
 * fixed order. It creates one Group block per distinct group id (a null group becomes the root)
 * and one Activity block per activity, then attaches each non-root group to its parent block. It
 * then walks the tree to reject cycles, lets the root's Type compute widths (layout) and then
 * positions (locate), and finally reroutes edges. The blocks map indexes every block by id,
 * including joins added during layout, and feeds getNodes and toJson.
 */
package com.dornemex.cbos.process.vm.utils.graph;

import com.dornemex.cbos.process.vm.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Diagram {
	private static final String ROOT_ID = "_ROOT_";
	private Map<String, Block> blocks;
	private Map<String, String> group2parent;
	private Block root;
	private int vInterval = 15;
	private int hInterval = 10;

	public Diagram(Activity[] activities) {
		blocks = new HashMap<String, Block>(activities.length * 2);
		group2parent = new HashMap<String, String>();
		createBlocks(activities);
		attachGroup2Parent();
		scan(this.root);
		// layout must come before locate, because locate centres each block inside the width that
		// layout stored.
		this.root.getType().layout(this.root, hInterval);
		this.root.getType().locate(this.root, hInterval, vInterval);
		// 必须在locate之后调用。
		adjustPriors();
	}

	/**
	 * 调整优先节点，这样节点布局时就不会有交叉现象。
	 */
	private void adjustPriors() {
		for (Block block : blocks.values()) {
			if (block.getType() == Type.Group) {
				continue;
			}
			List<?> priors = block.getPriors();
			if (priors == null) {
				continue;
			}
			// 当优先节点不是本节点的上级，且这个优先节点有下级，则
			// 将指向本节点的弧线换到该优先节点最后下级那个节点。
			adjustPriors(block, priors);
		}
	}

	/**
	 * Priors are copied to an array because the list changes inside the loop. If prior A has a
	 * child group G whose sorted children are [X, Y], then the edge A→B becomes Y→B, found by
	 * following getLast down until a block has no children. The structural link from the parent is
	 * left as is.
	 */
	private void adjustPriors(Block block, List<?> priors) {
		for (Object o : priors.toArray()) {
			Block prior = (Block) o;
			if (block.getParent() == prior) {
				continue;
			}
			LinkedList<Block> children = prior.getChildren();
			if (children == null) {
				continue;
			}
			prior.removeNext(block);
			block.removePrior(prior);
			Block last;
			// 找到所有下级中最后一个节点。
			do {
				last = children.getLast();
				children = last.getChildren();
			} while (children != null);
			last.addNext(block);
			block.addPrior(last);
		}
	}

	void addBlock(Block join) {
		this.blocks.put(join.getId(), join);
	}

	/**
	 * An id is removed from blocks while its descendants are visited and put back afterwards.
	 * Meeting a block whose id is missing means it is its own ancestor, as when group G hangs
	 * under activity A while A belongs to G.
	 */
	private void scan(Block block) {
		if (!this.blocks.containsKey(block.getId())) {
			throw new IllegalArgumentException("标识为{" + block.getId() + "}的活动或组处在一个环上。");
		}
		this.blocks.remove(block.getId());
		List<Block> children = block.getChildren();
		if (children != null) {
			for (Block child : children) {
				scan(child);
			}
		}
		this.blocks.put(block.getId(), block);
	}

	Block get(String id) {
		return this.blocks.get(id);
	}

	public Node getStart() {
		return this.root;
	}

	public String toJson() {
		ArrayList<Map<String, Object>> nodes = new ArrayList<Map<String, Object>>(
				this.blocks.size());
		ArrayList<Map<String, String>> links = new ArrayList<Map<String, String>>(
				this.blocks.size() * 2);
		for (Block block : this.blocks.values()) {
			dumpNode(nodes, block);
			dumpLinks(links, block);
		}
		Map<String, Object> graph = new HashMap<String, Object>();
		// hInterval is added as a margin on both sides. The height adds one vInterval below the
		// root's stacked height.
		graph.put("width", this.root.getWidth() + this.hInterval * 2);
		graph.put("height", this.root.getHeight() + this.vInterval);
		graph.put("nodes", nodes);
		graph.put("links", links);
		return JsonUtil.toString(graph);
	}

	private void dumpLinks(ArrayList<Map<String, String>> links, Block block) {
		List<Block> priors = block.getPriors();
		if (priors == null) {
			return;
		}
		// A single prior gets a plain link with no path hint.
		if (priors.size() == 1) {
			Block from = priors.get(0);
			addLink(links, block, from);
			return;
		}
		// Priors on the same y and of the same Type get straight links. Otherwise each link may
		// carry a path hint.
		if (isHorizontal(priors)) {
			addLinks(links, block, priors);
		} else {
			addLinksWithPaths(links, block, priors);
		}
	}

	/**
	 * 多个优先节点不在同一水平线上时，按各优先节点的相对位置计算连线路径。
	 */
	private void addLinksWithPaths(ArrayList<Map<String, String>> links, Block block,
			List<Block> priors) {
		// For a block at x 100 with width 80, the bounds are 90 and 190. A prior centred at 50
		// gets "bottom:0|left:0", one at 200 gets "bottom:0|right:0", and one at 120 gets no path.
		int left = block.getX() - 10;
		int right = block.getX() + block.getType().getWidth(block) + 10;
		for (Block from : priors) {
			Map<String, String> link = addLink(links, block, from);
			calcPath(left, right, from, link);
		}
	}

	private void addLinks(ArrayList<Map<String, String>> links, Block block,
			List<Block> priors) {
		for (Block from : priors) {
			addLink(links, block, from);
		}
	}

	private boolean isHorizontal(List<Block> priors) {
		int top = priors.get(0).getY();
		Type type = priors.get(0).getType();
		boolean h = true;
		for (Block prior : priors) {
			if (prior.getY() != top || prior.getType() != type) {
				h = false;
				break;
			}
		}
		return h;
	}

	private void calcPath(int left, int right, Block from,
			Map<String, String> link) {
		int center = from.getX() + from.getType().getWidth(from) / 2;
		// 在左：从下侧连到左侧
		if (center < left) {
			link.put("path", "bottom:0|left:0");
		}
		// 在右：从下侧连到右侧
		else if (center > right) {
			link.put("path", "bottom:0|right:0");
		}
		// 在中：从下方连
	}

	private Map<String, String> addLink(ArrayList<Map<String, String>> links,
			Block block, Block from) {
		Map<String, String> link = new HashMap<String, String>();
		link.put("from", from.getId());
		link.put("to", block.getId());
		links.add(link);
		return link;
	}

	private void dumpNode(ArrayList<Map<String, Object>> nodes, Block block) {
		Map<String, Object> node = new HashMap<String, Object>();
		Activity act = block.getActivity();
		if (act != null) {
			// The activity's own fields go in first, so the layout keys written below overwrite
			// any of the same name.
			act.store(node);
		}
		node.put("id", block.getId());
		Type type = block.getType();
		node.put("type", type.name());
		node.put("title", type.getTitle(block));
		node.put("x", block.getX());
		node.put("y", block.getY());
		node.put("width", block.getType().getWidth(block));
		node.put("height", block.getType().getHeight(block));
		nodes.add(node);
	}

	public Node[] getNodes() {
		return this.blocks.values().toArray(new Node[0]);
	}

	private void attachGroup2Parent() {
		for (Map.Entry<String, String> entry : this.group2parent.entrySet()) {
			String groupId = entry.getKey();
			Block group = this.blocks.get(groupId);
			// 根组没有父组
			if (group == this.root) {
				continue;
			}
			String parentId = entry.getValue();
			Block parent = this.blocks.get(parentId);
			parent.addChild(group);
		}
	}

	private void createBlocks(Activity[] activities) {
		for (Activity activity : activities) {
			Block group = createGroup(activity);
			createActivity(activity, group);
		}
	}

	private void createActivity(Activity activity, Block group) {
		String id = activity.getId();
		// This is checked against all blocks, so an activity cannot reuse a group id created
		// earlier. createGroup checks the reverse case.
		if (this.blocks.containsKey(id)) {
			throw new IllegalArgumentException("活动中存在重复{" + id + "}。");
		}
		Block act = new Block(this, activity);
		this.blocks.put(id, act);
		group.addChild(act);
	}

	/**
	 * A group is created by the first activity that names it, and later activities must give the
	 * same parent. With a null group and null parent, the activity goes into "_ROOT_", whose
	 * parent is recorded as "_ROOT_".
	 */
	private Block createGroup(Activity activity) {
		String groupId = activity.getGroup();
		if (groupId == null) {
			groupId = ROOT_ID;
		}
		String parent = activity.getParentId();
		if (parent == null) {
			parent = ROOT_ID;
		}
		Block group = this.blocks.get(groupId);
		if (group == null) {
			group = new Block(this, groupId);
			this.blocks.put(groupId, group);
			this.group2parent.put(groupId, parent);
			// root is set only when some activity has a null or "_ROOT_" group.
			if (groupId.equals(ROOT_ID)) {
				this.root = group;
			}
		} else {
			if (group.getType() != Type.Group) {
				throw new IllegalArgumentException("活动与组存在重复{" + groupId + "}。");
			}
			if (!this.group2parent.get(groupId).equals(parent)) {
				throw new IllegalArgumentException("不同活动包含有相同标识的组{" + groupId
						+ "}。");
			}
		}
		return group;
	}
}
