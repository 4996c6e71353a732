package com.dornemex.cbos.process.vm.utils.graph;

import java.util.LinkedList;
import java.util.List;

public enum Type {
	Activity {
		@Override
		String getTitle(Block block) {
			return block.getActivity().getTitle();
		}

		@Override
		int getHeight(Block block) {
			return block.getActivity().getHeight();
		}

		@Override
		int getWidth(Block block) {
			return block.getActivity().getWidth();
		}

		@Override
		int layout(Block block, int hInterval) {
			LinkedList<Block> groups = block.getChildren();
			int width = block.getActivity().getWidth();
			if (groups == null) {
			} else if (groups.size() == 1) {
				int tmp = Type.vLayout(hInterval, groups);
				if (tmp > width) {
					width = tmp;
				}
			} else {
				Type.createJoin(block, groups);
				int tmp = Type.mLayout(hInterval, groups);
				if (tmp > width) {
					width = tmp;
				}
			}
			block.setWidth(width);
			return width;
		}

		@Override
		int locate(Block block, int hInterval, int vInterval) {
			// super.locate places the activity box and returns its height with margins, so the
			// children start below it.
			int height = super.locate(block, hInterval, vInterval);
			LinkedList<Block> groups = block.getChildren();
			if (groups == null) {
				return height;
			}
			if (groups.size() == 1) {
				height = Type.vLocate(block, hInterval, vInterval, height,
						groups);
			} else {
				height = Type.mLocate(block, hInterval, vInterval, height,
						groups);
			}
			block.setHeight(height);
			return height;
		}
	},
	Join {
		@Override
		String getTitle(Block block) {
			return "-";
		}

		@Override
		int getHeight(Block block) {
			return 25;
		}

		@Override
		int getWidth(Block block) {
			return 25;
		}

		@Override
		int layout(Block block, int interval) {
			block.setWidth(25);
			return 25;
		}

		@Override
		int locate(Block block, int hInterval, int vInterval) {
			int height = super.locate(block, hInterval, vInterval);
			block.setHeight(height);
			return height;
		}
	},
	Group {
		@Override
		String getTitle(Block block) {
			return "+";
		}

		@Override
		int getHeight(Block block) {
			return 25;
		}

		@Override
		int getWidth(Block block) {
			return 25;
		}

		@Override
		int layout(Block group, int hInterval) {
			group.sortChildren();
			int width = calcWidth(group, hInterval);
			group.setWidth(width);
			return width;
		}

		// The arrangement is chosen from the last sorted child's priors. If it has none and there
		// are several children, they are independent, so a join is added and they go side by side.
		// One prior means a chain and they stack. Several priors mean the last child is itself a
		// merge point: with [A, B, C] and C after A and B, A and B sit side by side with C below.
		private int calcWidth(Block group, int hInterval) {
			LinkedList<Block> children = group.getChildren();
			// Every group gets at least one child when it is created, so getLast has an element.
			List<?> lastPriors = children.getLast().getPriors();
			int width;
			if (lastPriors == null) {
				if (children.size() > 1) {
					Type.createJoin(group, children);
					width = Type.mLayout(hInterval, children);
				} else {
					width = Type.vLayout(hInterval, children);
				}
			}
			// 垂直分布
			else if (lastPriors.size() == 1) {
				width = Type.vLayout(hInterval, children);
			}
			// 水平分布
			else {
				width = Type.mLayout(hInterval, children);
			}
			return width;
		}

		@Override
		int locate(Block group, int hInterval, int vInterval) {
			int height = super.locate(group, hInterval, vInterval);
			LinkedList<Block> children = group.getChildren();
			// After layout, an appended join has all its siblings as priors, so this test picks
			// side by side exactly where calcWidth did.
			List<?> lastPriors = children.getLast().getPriors();
			// 垂直分布
			if (lastPriors == null || lastPriors.size() == 1) {
				height = Type.vLocate(group, hInterval, vInterval, height,
						children);
			}
			// 水平分布
			else {
				height = Type.mLocate(group, hInterval, vInterval, height,
						children);
			}
			group.setHeight(height);
			return height;
		}
	};

	abstract int getHeight(Block block);

	abstract int getWidth(Block block);

	abstract String getTitle(Block block);

	abstract int layout(Block block, int interval);

	/**
	 * 回传本元素所占高度。
	 */
	int locate(Block block, int hInterval, int vInterval) {
		createLink2Parent(block);
		int y = block.getTop() + vInterval;
		block.setY(y);
		int offset = (block.getWidth() - block.getType().getWidth(block)) / 2;
		int x = block.getLeft() + offset;
		block.setX(x);
		return block.getType().getHeight(block) + vInterval * 2;
	}

	private static int mLocate(Block group, int hInterval, int vInterval,
			int height, LinkedList<Block> children) {
		// The join is taken off so that the loop places only the branches. It is then put back and
		// centred below the tallest branch.
		Block join = children.removeLast();
		int max = 0;
		// 子元素横排，直接从左侧开始设置left
		int left = group.getLeft();
		for (Block child : children) {
			child.setTop(group.getTop() + height);
			child.setLeft(left);
			left += child.getWidth() + hInterval;
			int tmp = child.getType().locate(child, hInterval, vInterval);
			if (tmp > max) {
				max = tmp;
			}
		}
		height += max;
		children.addLast(join);
		join.setTop(group.getTop() + height);
		int offset = (group.getWidth() - join.getWidth()) / 2;
		join.setLeft(group.getLeft() + offset);
		height += join.getType().locate(join, hInterval, vInterval);
		return height;
	}

	private static int vLocate(Block group, int hInterval, int vInterval,
			int height, LinkedList<Block> children) {
		for (Block child : children) {
			// Each stacked child is centred in the group's width, and its top follows the height
			// used so far.
			int offset = (group.getWidth() - child.getWidth()) / 2;
			child.setLeft(group.getLeft() + offset);
			child.setTop(group.getTop() + height);
			height += child.getType().locate(child, hInterval, vInterval);
		}
		return height;
	}

	private static void createLink2Parent(Block block) {
		// 已经创建过
		if (block.getPriors() != null) {
			return;
		}
		Block parent = block.getParent();
		// 根没有父亲
		if (parent == null) {
			return;
		}
		parent.addNext(block);
		block.addPrior(parent);
	}

	private static void createJoin(Block block, LinkedList<Block> children) {
		Diagram graph = block.getGraph();
		// 创建合并节点，合并来自children的进入弧线
		Block join = new Block(graph, block);
		// 同级节点全部连到合并
		for (Block sibling : children) {
			sibling.addNext(join);
			join.addPrior(sibling);
		}
		children.addLast(join);
		graph.addBlock(join);
	}

	/**
	 * The width is the larger of the last child's width and the sum of the other children's widths
	 * with gaps between them. Widths 80 and 60 with a join and hInterval 10 give 80 + 10 + 60 =
	 * 150.
	 */
	private static int mLayout(int hInterval, LinkedList<Block> children) {
		int width = 0;
		Block last = children.removeLast();
		width = hLayout(hInterval, children);
		int tmp = last.getType().layout(last, hInterval);
		if (tmp > width) {
			width = tmp;
		}
		children.addLast(last);
		return width;
	}

	private static int vLayout(int hInterval, LinkedList<Block> children) {
		int width = 0;
		for (Block child : children) {
			int tmp = child.getType().layout(child, hInterval);
			if (tmp > width) {
				width = tmp;
			}
		}
		return width;
	}

	private static int hLayout(int hInterval, List<Block> children) {
		int width = 0;
		for (Block child : children) {
			// The gap goes only between children, never before the first one.
			if (width > 0) {
				width += hInterval;
			}
			width += child.getType().layout(child, hInterval);
		}
		return width;
	}
}
