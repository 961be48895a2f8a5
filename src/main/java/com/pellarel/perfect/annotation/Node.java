package com.pellarel.perfect.annotation;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.EqupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the device tree, filled by TreeHelper from the @TreeNode* fields of a datum.
 */
public class Node {

	/**
	 * Filled directly by TreeHelper, which is in the same package; there are no setters.
	 */
	int id;
	int pId;
	String label;
	EqupInfo deviceInfo;
	int type;
	int mode;
	int onlineDeviceNum;
	int deviceNum;
	Node parent;
	List<Node> children = new ArrayList<Node>();
	private boolean isExpand;
	/**
	 * Stays -1 until setIsExpand is first called.
	 */
	private int icon = -1;

	public int getId() {
		return id;
	}

	public int getpId() {
		return pId;
	}

	public String getLabel() {
		return label;
	}

	public EqupInfo getDeviceInfo() {
		return deviceInfo;
	}

	public int getType() {
		return type;
	}

	public int getMode() {
		return mode;
	}

	public int getOnlineDeviceNum() {
		return onlineDeviceNum;
	}

	public int getDeviceNum() {
		return deviceNum;
	}

	public Node getParent() {
		return parent;
	}

	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/** 0 for a root, one more per ancestor. */
	public int getLevel() {
		// Recomputed on every call by walking up the parent links, so the cost grows with depth.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/** Also sets the icon: open when expanded, close when collapsed, -1 for a leaf. */
	public void setIsExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Leaf status is read at call time. Children must already be linked, or a parent gets -1.
		icon = isLeaf() ? -1 : isExpand ? R.drawable.open : R.drawable.close;
	}

	public int getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return "Node{id=" + id + ", pId=" + pId + ", label='" + label + "', type=" + type + ", mode=" + mode
				+ ", expand=" + isExpand + "}";
	}
}
