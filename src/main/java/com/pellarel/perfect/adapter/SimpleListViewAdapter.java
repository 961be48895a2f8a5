/*
 * Binds a tree of groups, devices and channels from TreeListViewAdapter into list rows and tracks
 * which leaf nodes the user has chosen. Taps on a device row go through chooseAction, which
 * toggles a node id in chooseList and a matching ChooseItem in result. The group and NVR check
 * boxes walk whole subtrees through chooseGroup or cancelGroupChoose. groupChooseList records
 * which non-leaf nodes show as checked, and addGroup, rmAgain and direct removals keep it in step
 * after each change. Every bind in getView redraws rows from these three lists, and the listener
 * receives the chosen count after each successful toggle.
 */
package com.pellarel.perfect.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.annotation.Node;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.ui.DeviceSelectActivity;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T is passed straight through to TreeListViewAdapter; rows here are addressed by index into its
 * mVisibleNodes list.
 */
public class SimpleListViewAdapter<T> extends TreeListViewAdapter<T> {
    private static final int CHOOSE_TYPE = 0;//全组选择模式
    private static final int EXPAN_TYPE = 1;//展开模式选择
    /**
     * Only read in getView, where EXPAN_TYPE hides channel rows whose mode is -1; set through
     * setType.
     */
    private int startType = CHOOSE_TYPE;
    private DeviceSelectActivity mContext;
    /**
     * Ids of chosen leaf nodes; result holds one ChooseItem per id, and chooseAction adds and
     * removes the two together, so both lists always have the same size.
     */
    private List<Integer> chooseList = new ArrayList<>();
    private List<ChooseItem> result = new ArrayList<>();
    /**
     * Compared by node id in groupIsChoose and addGroup, but by the list's own equality in remove
     * and contains.
     */
    private List<Node> groupChooseList = new ArrayList<>();//保存全组选择的组
    /**
     * Selection cap and layout key: 3 allows 16 chosen ids, 4 allows one and hides the group check
     * boxes, and any other value allows four.
     */
    private int deviceType = 1;
    /**
     * When false, group rows hide their online/total count, and the group check box is shown only
     * if the group has children.
     */
    private boolean showOnlineNum = true;
    /**
     * May be null, in which case actionListener skips the callback.
     */
    private ChooseStatusChangedListener listener;


    /**
     * Passes tree, data and expand level to the base adapter, which may throw
     * IllegalAccessException; type becomes deviceType, which has no setter, so the cap is fixed
     * for the adapter's life.
     */
    public SimpleListViewAdapter(ListView tree, DeviceSelectActivity context,
                                 List<T> datas, int defaultExpandLevel, ChooseStatusChangedListener listener, int type)
            throws IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel);
        this.mContext = context;
        this.deviceType = type;
        this.listener = listener;
    }

    public void setShowOnlineNum(boolean showOnlineNum) {
        this.showOnlineNum = showOnlineNum;
    }

    /**
     * 判断组内是否没有已选择的
     */
    private boolean rmAgain(Node node) {
        // Returns true only when the node is a group with at least one child and no leaf anywhere
        // below it is chosen; sub-groups are checked recursively, and any chosen leaf ends the
        // walk with false. A null node, a leaf, or a group whose children list is null or empty
        // gives false, and that false also propagates up from an empty sub-group.
        if (node != null && !node.isLeaf()) {
            List<Node> list = node.getChildren();
            if (list != null && list.size() != 0) {
                for (Node n : list) {
                    if (n.isLeaf()) {
                        if (isChoose(n.getId())) {
                            return false;
                        }
                    } else {
                        if (!rmAgain(n)) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断指定节点是否已经全选
     */
    private boolean groupIsChoose(Node node) {
        // Matches by id rather than by reference, so a different Node object with the same id
        // counts as marked; null gives false.
        if (node != null) {
            for (Node n : groupChooseList) {
                if (n.getId() == node.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 增加组到组选择列表
     */
    private void addGroup(Node node) {
        // For a group, adds it once and then climbs through every ancestor; an id already present
        // stops the whole climb. For a leaf, passes on its parent, and also its grandparent when
        // the parent is not a root. E.g. channel c under device d under root g with nothing
        // listed: addGroup(d) adds d and then g, and addGroup(g) returns at the id check. The
        // second call matters when d was already listed, because that stops the first climb before
        // it reaches g.
        if (node != null) {
            if (!node.isLeaf()) {
                for (Node n : groupChooseList) {
                    if (n.getId() == node.getId()) {
                        return;
                    }
                }
                groupChooseList.add(node);
                if (node.getParent() != null) {//node不是根节点
                    addGroup(node.getParent());
                }
            } else {
                if (node.getParent() != null) {
                    if (node.getParent().isRoot()) {//父节点是根节点
                        addGroup(node.getParent());
                    } else {
                        addGroup(node.getParent());
                        addGroup(node.getParent().getParent());
                    }
                }
            }
        }
    }

    /**
     * 指定组全组选择
     */
    private void chooseGroup(Node node) {
        // Walks the subtree depth first and sends each leaf through chooseAction, so an already
        // chosen leaf is toggled off rather than kept. Each call does nothing once chooseList
        // holds the cap tested here, 16 for deviceType 3 and 4 otherwise. E.g. with type 3 and 15
        // ids chosen, the next online leaf is added, and every later leaf in the walk is skipped.
        if (node != null && chooseList.size() != (deviceType == 3 ? 16 : 4)) {
            if (node.isLeaf()) {
                LogUtil.debugLog("testgroupchoose##node = %s", node.toString());
                chooseAction(node, deviceType);
                // Checked after the toggle because chooseAction may refuse: an offline node, a
                // device already playing, or a full list.
                if (isChoose(node.getId())) {
                    addGroup(node);
                    notifyDataSetChanged();
                } else {
                    // The leaf ended unchosen; the parent's group mark is dropped only if none of
                    // the parent's direct children has its id in chooseList.
                    if (node.getParent() != null) {//判断其父节点所有子节点是否有选
                        List<Node> list = node.getParent().getChildren();
                        if (list != null) {
                            for (Node n : list) {
                                if (isChoose(n.getId())) {
                                    return;
                                }
                            }
                            groupChooseList.remove(node.getParent());
                            notifyDataSetChanged();
                        }
                    }
                }

            } else {
                // Non-root groups are not added here; they are marked only through addGroup when
                // one of their leaves becomes chosen. A root is marked whenever the walk reaches
                // it, even if every child was refused; the click handlers undo that afterwards
                // with rmAgain.
                List<Node> children = node.getChildren();
                if (children != null) {
                    for (Node n : children) {
                        chooseGroup(n);
                    }
                }
                if (node.isRoot()) {//根节点，进行组选择
                    if (!groupChooseList.contains(node)) {
                        groupChooseList.add(node);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 取消指定组的组选择
     */
    private void cancelGroupChoose(Node node) {
        // Unchooses every chosen leaf below the node and removes the node and all of its
        // sub-groups from groupChooseList, depth first. chooseAction is a toggle, which is why
        // each leaf is tested with isChoose first: calling it on an unchosen leaf would select it.
        if (node != null) {
            List<Node> list = node.getChildren();
            if (list != null) {
                for (Node n : list) {
                    LogUtil.debugLog("testchoose##rmgroup n = %s", n.toString());
                    if (n.isLeaf()) {
                        if (isChoose(n.getId())) {
                            chooseAction(n, deviceType);
                        }
                    } else {
                        groupChooseList.remove(n);
                        cancelGroupChoose(n);
                    }
                }
            }
            groupChooseList.remove(node);
            // For a non-root node, the parent loses its mark only when no sibling leaf is chosen
            // and no sibling group is still marked. The node itself was removed just above, so it
            // never keeps the parent marked. getParent() is dereferenced without a check, so
            // non-root nodes must have a parent.
            if (!node.isRoot()) {//判断父节点下面是否还有选中状态的
                List<Node> listParent = node.getParent().getChildren();
                if (listParent != null) {
                    for (Node n : listParent) {
                        if (n.isLeaf()) {
                            if (isChoose(n.getId())) {
                                notifyDataSetChanged();
                                return;
                            }
                        } else {
                            if (groupIsChoose(n)) {
                                notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                    groupChooseList.remove(node.getParent());
                }
            }
            notifyDataSetChanged();
        }
    }


    public void setType(int type) {
        // Expected to be CHOOSE_TYPE or EXPAN_TYPE; no refresh is triggered here, so rows already
        // on screen keep their state until they are bound again.
        this.startType = type;
    }

    /**
     * 返回选择的设备通道列表
     */
    public List<ChooseItem> getChooseList() {
        // Returns the adapter's own list, not a copy, so it keeps changing with later selections,
        // and edits by the caller change the adapter's state without touching chooseList.
        return result;
    }

    /**
     * 判断指定通道是否已经选择
     */
    private boolean isChoose(int position) {
        // Takes a node id despite the parameter name; it is a linear scan over at most 16 ids,
        // since chooseAction never adds past that.
        for (int p : chooseList) {
            if (p == position) {
                return true;
            }
        }
        return false;
    }

    /**
     * 选中状态改变
     */
    private void actionListener() {
        // Reports the size of chooseList, which equals the number of items in result.
        if (listener != null && chooseList != null) {
            listener.chooseStatusChanged(chooseList.size());
        }
    }

    /**
     * 通道设备选择
     */
    private void chooseAction(Node node, int type) {
        // Toggles one node: an id already in chooseList is removed together with its ChooseItem.
        // Otherwise a new ChooseItem is added if the list is below the cap: 16 for type 3, 1 for
        // type 4, 4 for other types. Nodes without device info, or whose online flag is empty or
        // "0", are ignored silently. At the cap a chosen node can still be removed, but a new one
        // only gets a toast; e.g. with type 4 and one id chosen, tapping another online device
        // shows add_vr_is.
        if (node == null || node.getDeviceInfo() == null || TextUtils.isEmpty(node.getDeviceInfo().getIfOnLine())
                || node.getDeviceInfo().getIfOnLine().equals("0")) {
            return;
        }
        int position = node.getId();
        int length = chooseList.size();
        if (type == 3) {
            if (length < 16) {
                // The loop returns right after the removal, so changing chooseList while iterating
                // over it never reaches the iterator again.
                for (int p : chooseList) {
                    if (p == position) {
                        // Integer.valueOf makes this a removal by value; passing the int would
                        // remove by index.
                        chooseList.remove(Integer.valueOf(position));
                        for (ChooseItem item : result) {
                            if (item.id == node.getId()) {
                                // The break is needed because continuing the for-each after
                                // removing from result could make its iterator throw
                                // ConcurrentModificationException.
                                result.remove(item);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        actionListener();
                        return;
                    }
                }
                ChooseItem c = new ChooseItem();
                c.id = node.getId();
                c.mode = node.getMode();
                c.info = node.getDeviceInfo();
                System.out.println("context type ==============" + mContext.type);
                // When the activity's type is 0 and ifDeviceIsPlay reports the item, a toast is
                // shown and nothing is added, so neither list nor the listener changes.
                if (mContext.type == 0) {
                    if (mContext.ifDeviceIsPlay(c)) {
                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.device_isplay),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // Both lists are updated before the refresh and the callback, so the listener sees
                // the new count.
                result.add(c);
                chooseList.add(position);
                notifyDataSetChanged();
                actionListener();
            } else {
                for (int p : chooseList) {
                    if (p == position) {
                        chooseList.remove(Integer.valueOf(position));
                        for (ChooseItem item : result) {
                            if (item.id == node.getId()) {
                                result.remove(item);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        actionListener();
                        return;
                    }
                }
                // Reached only for an unchosen node when 16 ids are already held.
                Toast.makeText(mContext, R.string.add_sixten_is, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Repeats the same toggle with a cap of one for type 4 and four for every other type
            // except 3.
            if (length < (type == 4 ? 1 : 4)) {
                for (int p : chooseList) {
                    if (p == position) {
                        chooseList.remove(Integer.valueOf(position));
                        for (ChooseItem item : result) {
                            if (item.id == node.getId()) {
                                result.remove(item);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        actionListener();
                        return;
                    }
                }
                ChooseItem c = new ChooseItem();
                c.id = node.getId();
                c.mode = node.getMode();
                c.info = node.getDeviceInfo();
                System.out.println("context type ==============" + mContext.type);
                if (mContext.type == 0) {
                    if (mContext.ifDeviceIsPlay(c)) {
                        ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.device_isplay),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                }
                result.add(c);
                chooseList.add(position);
                notifyDataSetChanged();
                actionListener();
            } else {
                for (int p : chooseList) {
                    if (p == position) {
                        chooseList.remove(Integer.valueOf(position));
                        for (ChooseItem item : result) {
                            if (item.id == node.getId()) {
                                result.remove(item);
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        actionListener();
                        return;
                    }
                }
                // The limit message depends on the type: add_vr_is for type 4, add_four_is
                // otherwise.
                if (type == 4) {
                    Toast.makeText(mContext, R.string.add_vr_is, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.add_four_is, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Builds or reuses a row and redraws it for one node: type 0 is a group row, 1 a device row, 2
     * a channel row. Click listeners are attached only when a view is inflated, and they find
     * their node through the position tag. Each bind must therefore refresh those tags, and shared
     * views are set again because recycled views keep the previous row's state.
     */
    @Override
    public View getView(Node node, final int position, View convertView, ViewGroup parent) {
        LogUtil.debugLog("deviceadapter ##getview node = " + node.toString());
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item, parent, false);
            holder = new ViewHolder();
            holder.line = convertView.findViewById(R.id.line);
            holder.imageview_icon = (ImageView) convertView.findViewById(R.id.imageview_icon);//层级图标
            holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_layout);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name_text);
            holder.groupNum = (TextView) convertView.findViewById(R.id.group_num);
            holder.groupChooseImg = (ImageView) convertView.findViewById(R.id.group_choose_img);
            holder.deviceLayout = (RelativeLayout) convertView.findViewById(R.id.device_layout);
            holder.deviceImg = (ImageView) convertView.findViewById(R.id.device_img);
            holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
            holder.deviceStatus = (TextView) convertView.findViewById(R.id.device_status);
            holder.chooseOrExpanImg = (ImageView) convertView.findViewById(R.id.choose_img);
            holder.nvrChooseImg = (ImageView) convertView.findViewById(R.id.nvr_choose_img);
            //监听分组全选按钮---nvrChooseImg和groupChooseImg功能一样
            holder.nvrChooseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    Node n = mVisibleNodes.get(p);
                    if (groupIsChoose(n)) {
                        LogUtil.debugLog("testchoose##groupLayoutcancelgroup before groupchooselist = %s", groupChooseList);
                        cancelGroupChoose(n);
                        LogUtil.debugLog("testchoose##groupLayoutcancelgroup after groupchooselist = %s", groupChooseList);
                        if (n.isExpand()) {
                            expandOrCollapse(p);
                        }
                    } else {
                        LogUtil.debugLog("testchoose##groupLayoutchoosegroup before groupchooselist = %s", groupChooseList);
                        chooseGroup(n);
                        //判断组内子节点是否有选中状态
                        if (rmAgain(n)) {
                            groupChooseList.remove(n);
                        }
                        LogUtil.debugLog("testchoose##groupLayoutchoosegroup after groupchooselist = %s", groupChooseList);
                        if (!n.isExpand()) {
                            expandOrCollapse(p);
                        }
                    }
                    // Afterwards each direct child that is still marked is passed by id to the
                    // base adapter's expandOrCollapseTrue with true.
                    List<Node> list = n.getChildren();
                    for (Node node : list) {
                        if (groupIsChoose(node)) {
                            expandOrCollapseTrue(node.getId(), true);
                        }
                    }
                    notifyDataSetChanged();
                }
            });

            // Same behaviour as the NVR handler above, wired to the group row's check box; a
            // change to one has to be made to both.
            holder.groupChooseImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();
                    Node n = mVisibleNodes.get(p);
                    if (groupIsChoose(n)) {
                        LogUtil.debugLog("testchoose##groupLayoutcancelgroup before groupchooselist = %s", groupChooseList);
                        cancelGroupChoose(n);
                        LogUtil.debugLog("testchoose##groupLayoutcancelgroup after groupchooselist = %s", groupChooseList);
                        if (n.isExpand()) {
                            expandOrCollapse(p);
                        }
                    } else {
                        LogUtil.debugLog("testchoose##groupLayoutchoosegroup before groupchooselist = %s", groupChooseList);
                        chooseGroup(n);
                        //判断组内子节点是否有选中状态
                        if (rmAgain(n)) {
                            groupChooseList.remove(n);
                        }
                        LogUtil.debugLog("testchoose##groupLayoutchoosegroup after groupchooselist = %s", groupChooseList);
                        if (!n.isExpand()) {
                            expandOrCollapse(p);
                        }
                    }
                    List<Node> list = n.getChildren();
                    for (Node node : list) {
                        if (groupIsChoose(node)) {
                            expandOrCollapseTrue(node.getId(), true);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            //监听分组展开
            holder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping elsewhere on a group row only expands or collapses it; selection is
                    // untouched.
                    int p = (Integer) v.getTag();
                    expandOrCollapse(p);
                }
            });
            //监听设备展开
            holder.deviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int p = (Integer) v.getTag();//获取位置
                    // The action depends on the tag of the device layout's fourth child, set
                    // during the bind below: 0 selects, 1 expands, and the default -1 does
                    // nothing. This relies on the child order in listview_item.
                    View chooseView = ((ViewGroup) v).getChildAt(3);//获取视图
                    int status = (Integer) chooseView.getTag();//获取展开选择状态
                    Node n = mVisibleNodes.get(p);
                    LogUtil.debugLog("testchoose##status = %d", status);
                    if (status == 0) {//选择状态
                        // Offline devices get a toast here instead of the silent skip in
                        // chooseAction.
                        if (n.getDeviceInfo().getIfOnLine().equals("0")) {
                            Toast.makeText(mContext, R.string.device_unline, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        chooseAction(n, deviceType);//校验后再选择
                        //增加判断单个选择引起的组选中状态变化--------------------
                        if (n.getParent() != null) {
                            if (rmAgain(n.getParent())) {
                                groupChooseList.remove(n.getParent());
                            } else {
                                addGroup(n.getParent());
                            }
                            if (n.getParent().getParent() != null) {
                                if (rmAgain(n.getParent().getParent())) {
                                    groupChooseList.remove(n.getParent().getParent());
                                } else {
                                    addGroup(n.getParent().getParent());
                                }
                            }
                        }
                        //------------------------------------------------
                        notifyDataSetChanged();
                    } else if (status == 1) {//展开状态
                        expandOrCollapse(p);
                    }

                    LogUtil.debugLog("testchoose##chooselist chooselist = %s", chooseList);
                }
            });
            // The holder is stored on the row so that recycled views skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Positions shift as rows expand and collapse, so the tags are refreshed on every bind,
        // not only when the listeners are attached.
        holder.nvrChooseImg.setTag(position);
        holder.groupChooseImg.setTag(position);
        holder.groupLayout.setTag(position);
        holder.deviceLayout.setTag(position);
        // -1 means the device-row click does nothing until a branch below sets 0 or 1.
        holder.chooseOrExpanImg.setTag(-1);
        holder.chooseOrExpanImg.setVisibility(View.VISIBLE);
        convertView.setVisibility(View.VISIBLE);
        int type = node.getType();
        EqupInfo info = node.getDeviceInfo();
        int mode = node.getMode();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.groupChooseImg.getLayoutParams();
        RelativeLayout.LayoutParams lp_num = (RelativeLayout.LayoutParams) holder.groupNum.getLayoutParams();
        if (deviceType == 4) {//场景没有全组选择
            // addRule with 0 turns the rule off and a non-zero value turns it on; for type 4 the
            // count moves to the right edge in place of the hidden check box.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.groupChooseImg.setLayoutParams(lp);
            lp_num.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            holder.groupNum.setLayoutParams(lp_num);
            holder.nvrChooseImg.setVisibility(View.INVISIBLE);//布局隐藏，但是还是占位置
            holder.groupChooseImg.setVisibility(View.INVISIBLE);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
            holder.groupChooseImg.setLayoutParams(lp);
            lp_num.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.groupNum.setLayoutParams(lp_num);
            holder.nvrChooseImg.setVisibility(View.VISIBLE);
            holder.groupChooseImg.setVisibility(View.VISIBLE);
        }
        // Group row: shows its online/total count (e.g. 3 online of 5 gives "3/5"), and its check
        // box reflects groupChooseList.
        if (type == 0) {
            //initdata
            holder.imageview_icon.setVisibility(View.VISIBLE);
            holder.groupLayout.setVisibility(View.VISIBLE);
            holder.deviceLayout.setVisibility(View.GONE);
            convertView.setBackgroundResource(R.color.white);
            //setData ---2
            if (node.getIcon() == -1) {
                holder.imageview_icon.setVisibility(View.INVISIBLE);
            } else {
                holder.imageview_icon.setVisibility(View.VISIBLE);
                holder.imageview_icon.setImageResource(node.getIcon());
            }
            holder.groupName.setText(node.getLabel());

            int onlineNum = node.getOnlineDeviceNum();//在线
            int totalNum = node.getDeviceNum();//总
            holder.groupNum.setText(onlineNum + "/" + totalNum);
            // With counts hidden, totalNum is replaced by the number of direct children, and that
            // value decides below whether the check box is shown.
            if (!showOnlineNum) {//默认true
                totalNum = node.getChildren().size();//设备
                holder.groupNum.setVisibility(View.INVISIBLE);
            }
            //组选择操作
            if (groupIsChoose(node)) {
                holder.groupChooseImg.setImageResource(R.drawable.icon_choice_in);
            } else {
                holder.groupChooseImg.setImageResource(R.drawable.icon_choice_out);
            }
            if (totalNum == 0) {
                holder.groupChooseImg.setVisibility(View.INVISIBLE);
            } else {
                holder.groupChooseImg.setVisibility(View.VISIBLE);
            }
        } else if (type == 1) {//device节点--dvr或者ipc
            //initData ---1
            holder.groupLayout.setVisibility(View.GONE);
            // Device row: inside this branch the local deviceType declared below is the model
            // string and shadows the int field; the field is used again after the branches.
            holder.deviceLayout.setVisibility(View.VISIBLE);
            holder.deviceStatus.setVisibility(View.VISIBLE);
            holder.deviceImg.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.color.white);
            //setData ---2
            holder.deviceName.setText(info.getDeviceName());
            String deviceType = info.getEquoModleStr();
            if (info.getIfOnLine().equals("1")) {
                holder.deviceImg.setImageResource(R.drawable.pic_bofang);
                holder.deviceStatus.setText("[" + mContext.getString(R.string.online_status) + "] " + deviceType);
            } else {
                holder.deviceImg.setImageResource(R.drawable.mine_camera_outline);
                holder.deviceStatus.setText("[" + mContext.getString(R.string.unline_status) + "] " + deviceType);
            }
            // An IPC device is selectable itself (tag 0); any other model is expandable (tag 1)
            // and gets the NVR check box, which chooses every leaf below it as a group.
            if (deviceType.equals("IPC")) {
                holder.chooseOrExpanImg.setTag(0);

                if (isChoose(node.getId())) {
                    holder.chooseOrExpanImg.setImageResource(R.drawable.icon_choice_in);
                } else {
                    holder.chooseOrExpanImg.setImageResource(R.drawable.icon_choice_out);
                }
                holder.nvrChooseImg.setVisibility(View.GONE);
            } else {
                holder.chooseOrExpanImg.setTag(1);
                if (node.getIcon() == -1) {
                    holder.chooseOrExpanImg.setVisibility(View.GONE);
                } else {
                    holder.chooseOrExpanImg.setVisibility(View.VISIBLE);
                    holder.chooseOrExpanImg.setImageResource(node.getIcon());
                }
                holder.nvrChooseImg.setVisibility(View.VISIBLE);
                if (groupIsChoose(node)) {//NVR--展开操作
                    holder.nvrChooseImg.setImageResource(R.drawable.icon_choice_in);
                } else {
                    holder.nvrChooseImg.setImageResource(R.drawable.icon_choice_out);
                }
            }
        } else if (type == 2) {//通道节点
            //initData ---1
            holder.nvrChooseImg.setVisibility(View.GONE);
            // Channel row: always selectable (tag 0), shaded with user_line, and labelled from
            // mode counting from one, e.g. mode 0 shows "channel 1".
            holder.groupLayout.setVisibility(View.GONE);
            holder.deviceLayout.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.color.user_line);
            //setData ---2
            holder.deviceName.setText("channel " + (mode + 1));
            info.getEquoModleStr();
            if (info.getIfOnLine().equals("1")) {
                holder.deviceImg.setImageResource(R.drawable.pic_bofang_child);
                holder.deviceStatus.setVisibility(View.GONE);
            } else {
                holder.deviceImg.setImageResource(R.drawable.mine_camera_outline_child);
                holder.deviceStatus.setVisibility(View.GONE);

            }
            holder.chooseOrExpanImg.setTag(0);
            if (isChoose(node.getId())) {
                holder.chooseOrExpanImg.setImageResource(R.drawable.icon_choice_in);
            } else {
                holder.chooseOrExpanImg.setImageResource(R.drawable.icon_choice_out);
            }

            // In expand mode, a channel node with mode -1 is hidden; the next bind of its view shows
            // it again.
            if (startType == EXPAN_TYPE && (mode == -1)) {
                convertView.setVisibility(View.GONE);
            }
        }
        // Runs after every branch, so for type 4 the group check box ends up gone on group rows,
        // even when it was made visible above.
        if (deviceType == 4) {
            holder.groupChooseImg.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Receives the number of chosen ids after each add or remove made by chooseAction.
     */
    public interface ChooseStatusChangedListener {
        void chooseStatusChanged(int num);
    }

    /**
     * Caches the child views of one listview_item row so that rebinding avoids repeated lookups.
     */
    private class ViewHolder {
        View line;
        ImageView imageview_icon;
        RelativeLayout groupLayout;
        TextView groupName;
        TextView groupNum;
        ImageView groupChooseImg;
        RelativeLayout deviceLayout;
        ImageView deviceImg;
        TextView deviceName;
        TextView deviceStatus;
        ImageView chooseOrExpanImg;
        ImageView nvrChooseImg;
    }

}
