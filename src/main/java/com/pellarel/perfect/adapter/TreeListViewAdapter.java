/*
 * Flattens a tree of nodes built by TreeHelper into ListView rows. It keeps the full sorted node
 * list and a derived list of only the visible nodes. The constructor builds both lists and
 * installs an item click handler that toggles the clicked node and then notifies the optional
 * listener. Every expand, collapse or data change recomputes the visible list from the full list
 * and calls notifyDataSetChanged. Subclasses supply the row view, and getView indents it by depth.
 */
package com.pellarel.perfect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pellarel.perfect.annotation.Node;
import com.pellarel.perfect.annotation.TreeHelper;

import java.util.List;

public abstract class TreeListViewAdapter<T> extends BaseAdapter
{
	protected Context mContext;
	/**
	 * Rows currently shown, in order. ListView positions index into this list, so it must be
	 * recomputed after any change to expand state.
	 */
	protected List<Node> mVisibleNodes;
	protected List<Node> mAllNodes;
	protected LayoutInflater mInflater;

	protected ListView mTree;

	public interface OnChildrenItemClickListener {
		void onClick(Node n, int position);

	}

	protected OnChildrenItemClickListener mListener;
	private int defaultExpandLevel = 0;

	public void setOnChildrenItemClickListener(OnChildrenItemClickListener listener) {
		mListener = listener;

	}

	/**
	 * 
	 * @param mTree
	 * @param context
	 * @param datas
	 * @param defaultExpandLevel
	 *            默认展开几级树
	 * @throws IllegalAccessException
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalAccessException {
		this.defaultExpandLevel = defaultExpandLevel;
		this.mTree = mTree;
		this.mContext = context;
		// The expand level decides which nodes start expanded; the visible list is then filtered
		// from the full list.
		mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
		mVisibleNodes = TreeHelper.filterVisibleNode(mAllNodes);
		mInflater = LayoutInflater.from(mContext);

		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				expandOrCollapse(position);

				if (mListener != null) {
					mListener.onClick(mVisibleNodes.get(position), position);
				}
			}
		});

	}

	public void setData(List<T> datas) {
		try {
			mAllNodes = TreeHelper.getSortedNodes(datas, defaultExpandLevel);
			// Keeps the user's expand state across a reload: a new node copies isExpand from an
			// old visible node with the same id, parent id and label. Nodes that were hidden keep
			// the state getSortedNodes gave them.
			for (Node n : mAllNodes) {
				for (Node nv : mVisibleNodes) {

					if (n.getId() == nv.getId() && n.getpId() == nv.getpId()
							&& n.getLabel().equals(nv.getLabel())) {
						n.setIsExpand(nv.isExpand());
					}

				}

			}
			mVisibleNodes = TreeHelper.filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 相应ListView的点击事件 展开或关闭某节点
	 * 
	 * @param position
	 */
	public void expandOrCollapse(int position) {
		Node n = mVisibleNodes.get(position);

		if (n != null)// 排除传入参数错误异常
		{
			if (!n.isLeaf()) {
				n.setIsExpand(!n.isExpand());
				mVisibleNodes = TreeHelper.filterVisibleNode(mAllNodes);
				notifyDataSetChanged();// 刷新视图
			}
		}
	}

	/**
	 * 展开或关闭指定id的节点
	 * 
	 * @param position
	 */
	public void expandOrCollapseTrue(int position, boolean show) {
		Node n = null;
		// Matches by node id rather than by row position. The loop does not stop at the first hit,
		// so with duplicate ids the last match is used.
		for (Node node : mAllNodes) {
			if (node.getId() == position)
				n = node;
		}

		if (n != null)// 排除传入参数错误异常
		{
			if (!n.isLeaf()) {
				n.setIsExpand(show);
				mVisibleNodes = TreeHelper.filterVisibleNode(mAllNodes);
				notifyDataSetChanged();// 刷新视图
			}
		}
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mVisibleNodes.get(position);
		convertView = getView(node, position, convertView, parent);
		// 设置内边距
		convertView.setPadding(node.getLevel() * 30, 0, 0, 0);
		return convertView;
	}

	/**
	 * 获取某个节点
	 * 
	 * @param node
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public abstract View getView(Node node, int position, View convertView,
			ViewGroup parent);
}
