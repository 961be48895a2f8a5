package com.pellarel.perfect.annotation;

import com.pellarel.perfect.bean.EqupInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the device tree from data whose fields carry the @TreeNode* annotations.
 */
public class TreeHelper {

	/**
	 * One node per datum, a child under the node whose id is its pId, listed depth first with
	 * roots and siblings in input order; nodes above defaultExpandLevel start expanded.
	 */
	public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		for (T t : datas) {
			nodes.add(toNode(t));
		}
		// Pairs every two nodes, n² checks. m != n keeps a node whose pId equals its own id from
		// becoming its own child. With duplicate ids, a node joins each matching node's children,
		// but its parent is the last match.
		for (Node n : nodes) {
			for (Node m : nodes) {
				if (m != n && m.pId == n.id) {
					m.parent = n;
					n.children.add(m);
				}
			}
		}
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes) {
			// A root is any node whose pId names no other node, including pIds that match no
			// datum.
			if (n.isRoot()) {
				addTree(result, n, defaultExpandLevel);
			}
		}
		return result;
	}

	/**
	 * The nodes whose ancestors are all expanded, in order.
	 */
	public static List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node n : nodes) {
			Node p = n.parent;
			// Climbs while the ancestors are expanded. Reaching null means no collapsed ancestor,
			// so the node is visible.
			while (p != null && p.isExpand()) {
				p = p.parent;
			}
			if (p == null) {
				result.add(n);
			}
		}
		return result;
	}

	private static void addTree(List<Node> result, Node n, int defaultExpandLevel) {
		result.add(n);
		// For example, 1 expands only the roots and 0 collapses everything.
		n.setIsExpand(n.getLevel() < defaultExpandLevel);
		for (Node c : n.children) {
			addTree(result, c, defaultExpandLevel);
		}
	}

	private static Node toNode(Object t) throws IllegalAccessException {
		Node n = new Node();
		// Only the class's own fields are read, not inherited ones. Fields without an annotation
		// leave the node's defaults, 0 or null.
		for (Field f : t.getClass().getDeclaredFields()) {
			// Lets private annotated fields be read.
			f.setAccessible(true);
			if (f.isAnnotationPresent(TreeNodeId.class)) {
				n.id = f.getInt(t);
			} else if (f.isAnnotationPresent(TreeNodePId.class)) {
				n.pId = f.getInt(t);
			} else if (f.isAnnotationPresent(TreeNodeLabel.class)) {
				n.label = (String) f.get(t);
			} else if (f.isAnnotationPresent(TreeNodeDeviceInfo.class)) {
				n.deviceInfo = (EqupInfo) f.get(t);
			} else if (f.isAnnotationPresent(TreeNodeType.class)) {
				n.type = f.getInt(t);
			} else if (f.isAnnotationPresent(TreeNodeMode.class)) {
				n.mode = f.getInt(t);
			} else if (f.isAnnotationPresent(TreeNodeOnlineNum.class)) {
				n.onlineDeviceNum = f.getInt(t);
			} else if (f.isAnnotationPresent(TreeNodeDeviceNum.class)) {
				n.deviceNum = f.getInt(t);
			}
		}
		return n;
	}
}
