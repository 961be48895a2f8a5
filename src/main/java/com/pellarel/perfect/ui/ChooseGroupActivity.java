/*
 * Lets the user pick a group (category) for one device, either when binding a new device or when
 * only moving an existing device to another group. The device id, name, local credentials,
 * edit-only flag and an optional group list come from the launching Intent. If no group list is
 * passed, the screen fetches one. Every network call runs on a worker thread and reports back
 * through the handler's message codes, and all UI changes are made there. In bind mode, "send"
 * binds the device, then sets its name and group, then finishes. In edit-only mode, "send" only
 * changes the group. The add-group dialog creates a group and refetches the list so the new group
 * can be preselected.
 */
package com.pellarel.perfect.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.CateItem;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title's back and send buttons and for the "new group"
 * row.
 */
public class ChooseGroupActivity extends BaseActivity implements View.OnClickListener {

    private final int TITLE_CENTER_TEXT = R.string.choose_group_s;
    private final int TITLE_RIGHT_TEXT = R.string.choose_group_send_s;
    private View titleView;
    private ImageView titleLeft;
    private TextView titleCenter;
    private TextView titleRight;
    private RelativeLayout addNewGroupLayout;
    private ListView groupListView;
    /**
     * Holds the same List instance as groupList, so the list must be changed in place with clear
     * and addAll. Pointing groupList at a new list after the adapter is built would leave the
     * adapter showing the old data.
     */
    private DeviceListAdapter groupListAdapter;
    private Dialog addNewGroupDialog;

    private List<CateItem> groupList = new ArrayList<CateItem>();
    private String deviceId = "";
    private String deviceName = "";
    /**
     * Holds the name typed in the add-group dialog, so the refreshed list can preselect that
     * group. In the device-list path it is reused to hold the device's current cate id.
     */
    private String newGroupName = "";
    /**
     * Message codes for the handler's switch. Case labels must be distinct constants, so these
     * values must not equal each other or any PfContext code handled in the same switch.
     */
    private final int ADD_GROUP_NAME_OK = 2000;
    private final int ADD_GROUP_NAME_ERROR = 404;
    private final int ADD_DEVICE_TO_GROUP_OK = 201;
    private final int ADD_DEVICE_TO_GROUP_ERROR = 405;
    private final int GET_GROUP_LIST_OK = 202;
    private final int GET_GROUP_LIST_ERROR = 406;
    private final static int DEVICEBINDERROR = 2649;
    private final static int USERNAMEERROR = 2650;
    private final static int ADD_GROUP_FAILURE = 2651;

    /**
     * True when the device is already bound and only its group changes. This decides whether send
     * calls sendDevice2Group or bindDevice, and whether a fetched group list triggers a
     * device-list fetch.
     */
    private boolean editGroupOnly = false;

    private List<EqupInfo> deviceList=new ArrayList<EqupInfo>();

    private String deviceVerfy = "";
    private String devicepassword = "";


    /**
     * Created while the activity is being constructed on the main thread, so it binds to the main
     * looper. Every network callback therefore ends here, and all view and list changes happen on
     * the UI thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADD_GROUP_NAME_OK:
                    // Refetches the groups so the new one shows up. The GET_GROUP_LIST_OK branch
                    // then preselects it by matching newGroupName.
                    getGroupList();
                    addNewGroupDialog.dismiss();
                    // Sets both update flags in the private "canupdate" preferences. commit writes
                    // them synchronously.
                    SharedPreferences modifyPreferences = getSharedPreferences("canupdate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor modifyEditor = modifyPreferences.edit();
                    modifyEditor.putBoolean("can", true);
                    modifyEditor.putBoolean("candevicelist", true);
                    modifyEditor.commit();
                    break;
                case ADD_GROUP_NAME_ERROR:
                    DismissPro();
                    ToastUtils.showToast(ChooseGroupActivity.this, ChooseGroupActivity.this.getString(R.string.add_group_error), Toast.LENGTH_SHORT);
                    break;
                case ADD_DEVICE_TO_GROUP_OK:
                    if (!editGroupOnly) {
                        System.out.println("11111111111111111");
                        ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.addsucc), Toast.LENGTH_SHORT);

                    } else {
                        ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.addsucc), Toast.LENGTH_SHORT);
                    }
                    DismissPro();
                    SharedPreferences modifyPreferences1 = getSharedPreferences("canupdate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor modifyEditor1 = modifyPreferences1.edit();
                    modifyEditor1.putBoolean("can", true);
                    modifyEditor1.putBoolean("candevicelist", true);
                    modifyEditor1.commit();
                    // Runs only after the preferences are committed, so the flags are stored
                    // before this screen and the add flow close.
                    PfContext.application.closeAddActivity();
                    finish();
                    break;
                case ADD_DEVICE_TO_GROUP_ERROR:
                    DismissPro();
                    ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.add_group_error), Toast.LENGTH_SHORT);
                    break;
                case GET_GROUP_LIST_OK:
                    // Refills the list the adapter already holds rather than replacing it, which
                    // keeps the adapter and the send methods indexing the same data.
                    groupList.clear();
                    groupList.addAll((List<CateItem>) msg.obj);
                    groupListAdapter.notifyDataSetChanged();
                    // Caches the refreshed list in application storage under "CateList".
                    PfContext.application.saveBusinessDate("CateList", groupList);
                    if (editGroupOnly) { // 如果是仅仅修改分组的动作，就无需重新请求分组列表
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Fetches all devices off the UI thread. RESPONSE_RIGHT then
                                // preselects the group the device is already in.
                                getAllDevicePost();
                            }
                        }).start();

                    } else { // 不是修改分组的动作，重绘布局
                        System.out.println("11111111111111111222222222222222222222===" + groupList.size());
                        DismissPro();
                        // Preselects the first group whose name equals the one just typed in the
                        // dialog. With an empty newGroupName nothing changes and the selection
                        // stays where it was.
                        for (int i = 0; i < groupList.size(); i++) {
                            if (!TextUtils.isEmpty(newGroupName) && newGroupName.equals(groupList.get(i).cateName)) {
                                groupListAdapter.setChoosePosition(i);
                                break;
                            }
                        }
                        groupListAdapter.notifyDataSetChanged();

                    }
                    break;
                case GET_GROUP_LIST_ERROR:
                    DismissPro();
                    break;
                case PfContext.SERVER_ERROR:
                    DismissPro();
                    ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.serverWrong), Toast.LENGTH_SHORT);
                    break;
                case PfContext.CONNECTION_OUT_TIME:
                    DismissPro();
                    ToastUtils.showToast(ChooseGroupActivity.this, getResources().getString(R.string.connError), Toast.LENGTH_SHORT);
                    break;
                case ADD_GROUP_FAILURE:
                    DismissPro();
                    ToastUtils.showToast(ChooseGroupActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case PfContext.EQUP_SUCCED:
                    // Reached after a successful bind. Setting the device's name and group is the
                    // second network step of bind mode.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendDeviceGroup();
                        }
                    }).start();
                    break;
                case PfContext.RESPONSE_RIGHT:
                    // preselect the group the device currently belongs to
                    deviceList.clear();
                    // Reads back the list that getAllDevicePost stored under "equps" just before
                    // it sent this message.
                    deviceList.addAll((List)PfContext.application.getBusinessDate("equps"));
                    for (int i = 0; i < deviceList.size(); i++) {
                        if (deviceId.equals(deviceList.get(i).getEqupId())) {
                            // Stores the device's cate id, not a name. If no device matches,
                            // newGroupName keeps its earlier value.
                            newGroupName = deviceList.get(i).getCateId();

                            break;
                        }
                    }
                    // Matches on cateId without breaking, so if several entries match, the last
                    // one stays selected.
                    for (int i = 0; i < groupList.size(); i++) {
                        if (newGroupName.equals(groupList.get(i).cateId)) {
                            groupListAdapter.setChoosePosition(i);
                        }
                    }
                    System.out.println("12121212121212121212122");
                    groupListAdapter.notifyDataSetChanged();
                    DismissPro();
                    break;
                case DEVICEBINDERROR:
                    DismissPro();
                    ToastUtils.showToast(ChooseGroupActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case USERNAMEERROR:
                    DismissPro();
                    ToastUtils.showToast(ChooseGroupActivity.this, getString(R.string.bind_usererror), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Posts with no parameters and parses each "data" entry with EqupInfo.parse, skipping entries
     * that are null or parse to null. The result is stored in application storage rather than
     * passed in the message, so the RESPONSE_RIGHT handler reads it from there. A non-zero code or
     * a parse exception gives SERVER_ERROR, and a transport error gives CONNECTION_OUT_TIME.
     */
    private void getAllDevicePost() {
        Map<String, String> param = new HashMap<String, String>();
        HttpInferaceFactory.getPostResponse(PfContext.actionGetAllDevicesUrl, param,
                new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        try {
                            JSONObject jobject = new JSONObject(response);
                            int code = jobject.getInt("code");
                            if (code == 0) {
                                JSONArray array = jobject.getJSONArray("data");
                                List<EqupInfo> equps = new ArrayList<EqupInfo>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject arr = array.getJSONObject(i);
                                    if (arr != null) {
                                        EqupInfo e = EqupInfo.parse(arr);
                                        if (e != null) {
                                            equps.add(e);
                                        }
                                    }
                                }
                                PfContext.application.saveBusinessDate("equps", equps);
                                handler.sendEmptyMessage(PfContext.RESPONSE_RIGHT);
                            } else {
                                handler.sendEmptyMessage(PfContext.SERVER_ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(PfContext.SERVER_ERROR);
                        }
                    }

                    @Override
                    public void responseError(int error) {
                        handler.sendEmptyMessage(PfContext.CONNECTION_OUT_TIME);
                    }
                });
    }

    /**
     * First step of bind mode. It sends the device id with the local user and password from the
     * Intent. Code 0 posts EQUP_SUCCED, which chains into sendDeviceGroup. Any other code posts
     * DEVICEBINDERROR with the server's "msg" text to show as a toast. Exceptions and transport
     * errors both post SERVER_ERROR.
     */
    private void bindDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                param.put("device_id", deviceId);
                param.put("local_user", deviceVerfy);
                param.put("local_pwd", devicepassword);

                HttpInferaceFactory.getPostResponse(PfContext.actionBindDeviceUrl, param, new HttpInferaceFactory.postCallBack() {
                    @Override
                    public void responseSuccess(String response) {
                        try {
                            JSONObject jobject = new JSONObject(response);
                            int code = jobject.getInt("code");
                            if (code == 0) {
                                Message m = new Message();
                                m.what = PfContext.EQUP_SUCCED;
                                handler.sendMessage(m);
                            } else {
                                Message m = new Message();
                                m.obj = jobject.getString("msg");
                                m.what = DEVICEBINDERROR;
                                handler.sendMessage(m);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message m = new Message();
                            m.what = PfContext.SERVER_ERROR;
                            handler.sendMessage(m);

                        }
                    }

                    @Override
                    public void responseError(int error) {
                        Message m = new Message();
                        m.what = PfContext.SERVER_ERROR;
                        handler.sendMessage(m);

                    }
                });
            }
        }).start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_choose_group_layout);
        // getData must run before initView, because initView attaches the adapter that getData
        // creates.
        getData();
        initView();
    }

    @SuppressWarnings("unchecked")
    private void getData() {
        Intent i = getIntent();
        editGroupOnly = i.getBooleanExtra("group_edit_only", false);
        deviceId = i.getStringExtra("deviceid");
        deviceName = i.getStringExtra("devicename");
        // A missing "cateitemList" extra leaves groupList null, and that case is handled below.
        this.groupList = (List<CateItem>) i.getExtras().getSerializable("cateitemList");
        this.deviceVerfy = i.getStringExtra("device_verfy");
        this.devicepassword = i.getStringExtra("device_password");
        if (this.groupList != null) {
            groupListAdapter = new DeviceListAdapter(ChooseGroupActivity.this, groupList);
        } else {
            // With no list passed in, it starts empty and is filled by getGroupList. Until then
            // the adapter shows zero rows.
            groupList = new ArrayList<CateItem>();
            groupListAdapter = new DeviceListAdapter(ChooseGroupActivity.this, groupList);
            getGroupList();
        }

    }

    private void initView() {
        titleView = findViewById(R.id.choose_title_edit);
        titleLeft = (ImageView) titleView.findViewById(R.id.title_left);
        titleCenter = (TextView) titleView.findViewById(R.id.title_center);
        titleRight = (TextView) titleView.findViewById(R.id.title_right);

        titleLeft.setVisibility(View.VISIBLE);
        titleLeft.setOnClickListener(this);

        titleCenter.setText(TITLE_CENTER_TEXT);

        titleRight.setVisibility(View.VISIBLE);
        titleRight.setText(TITLE_RIGHT_TEXT);
        titleRight.setOnClickListener(this);

        addNewGroupLayout = (RelativeLayout) findViewById(R.id.put_new_group);
        addNewGroupLayout.setOnClickListener(this);
        groupListView = (ListView) findViewById(R.id.device_list);
        // getData always assigns an adapter, so this guard only protects against that changing.
        if (groupListAdapter != null)
            groupListView.setAdapter(groupListAdapter);

        addNewGroupDialog = getDialog();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                // The progress indicator stays up until a result message calls DismissPro. On
                // ADD_DEVICE_TO_GROUP_OK the activity finishes.
                showProgress();
                if (editGroupOnly) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            sendDevice2Group();
                        }
                    }).start();

                } else {
                    bindDevice();
                }
                break;
            case R.id.put_new_group:
                if (addNewGroupDialog != null) {
                    addNewGroupDialog.show();
                }
                break;

        }
    }

    /**
     * Second step of bind mode. It sends the device id, the selected group's cateId and the device
     * name. The bounds check turns an empty list into an error: with 0 groups and the default
     * position 0, the check 0 >= 0 is true, so no request is made. It does nothing at all when
     * deviceId is empty, and then no result message is sent.
     */
    private void sendDeviceGroup() {
        if (groupListAdapter != null && !TextUtils.isEmpty(deviceId)) {
            if (groupListAdapter.getChoosePosition() >= groupList.size()) {
                handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                return;
            }
            String cateid = groupList.get(groupListAdapter.getChoosePosition()).cateId;
            Map<String, String> param = new HashMap<String, String>();
            param.put("device_id", deviceId);
            param.put("cate_id", cateid);
            param.put("device_name", deviceName);
            // Both success and failure report through the ADD_DEVICE_TO_GROUP_* codes, so the
            // handler treats bind mode and edit-only mode the same way from here.
            HttpInferaceFactory.getPostResponse(PfContext.actionSetDeviceNameAndTypeUrl, param, new HttpInferaceFactory.postCallBack() {

                @Override
                public void responseSuccess(String response) {
                    try {
                        JSONObject jobject = new JSONObject(response);
                        int code = jobject.getInt("code");
                        if (code == 0) {
                            handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
                        } else {
                            handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                    }
                }

                @Override
                public void responseError(int error) {
                    handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                }
            });
        }
    }

    /**
     * Edit-only counterpart of sendDeviceGroup. It sends only the device id and the selected
     * cateId to the change-category endpoint, with the same bounds check and result codes. It runs
     * on a worker thread started from onClick.
     */
    private void sendDevice2Group() {
        if (groupListAdapter != null && !TextUtils.isEmpty(deviceId)) {
            if (groupListAdapter.getChoosePosition() >= groupList.size()) {
                handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                return;
            }
            String cateid = groupList.get(groupListAdapter.getChoosePosition()).cateId;
            Map<String, String> param = new HashMap<String, String>();
            param.put("device_id", deviceId);
            param.put("cate_id", cateid);
            HttpInferaceFactory.getPostResponse(PfContext.actionChangeDeviceCateUrl, param, new HttpInferaceFactory.postCallBack() {

                @Override
                public void responseSuccess(String response) {
                    try {
                        JSONObject jobject = new JSONObject(response);
                        int code = jobject.getInt("code");
                        if (code == 0) {
                            handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_OK);
                        } else {
                            handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                    }
                }

                @Override
                public void responseError(int error) {
                    handler.sendEmptyMessage(ADD_DEVICE_TO_GROUP_ERROR);
                }
            });
        }
    }

    /**
     * Creates a group with the given name. A server refusal posts ADD_GROUP_FAILURE carrying the
     * server's "msg" text. A parse exception or a transport error posts ADD_GROUP_NAME_ERROR. The
     * dialog is not dismissed on failure, so the user can retry.
     */
    private void putNewGroup(final String group_name) {
        if (group_name == null || TextUtils.isEmpty(group_name))
            return;
        showProgress();
        final Map<String, String> params = new HashMap<String, String>();
        params.put("cat_name", group_name);
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpInferaceFactory.getPostResponse(PfContext.actionSaveFenZuUrl, params, new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int code = object.getInt("code");
                            if (code == 0) {
                                handler.sendEmptyMessage(ADD_GROUP_NAME_OK);
                            } else {
                                Message m = new Message();
                                m.what = ADD_GROUP_FAILURE;
                                m.obj = object.getString("msg");
                                handler.sendMessage(m);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(ADD_GROUP_NAME_ERROR);
                        }
                    }

                    @Override
                    public void responseError(int error) {
                        handler.sendEmptyMessage(ADD_GROUP_NAME_ERROR);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows progress and fetches all groups, building a CateItem from each entry's "cate_id" and
     * "cate_name". optString turns a missing field into an empty string. If "data" is absent,
     * optJSONArray returns null, and the resulting exception is caught and reported as
     * GET_GROUP_LIST_ERROR.
     */
    public void getGroupList() {
        showProgress();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> param = new HashMap<String, String>();
                HttpInferaceFactory.getPostResponse(PfContext.actionGetFenzuUrl, param, new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        try {
                            JSONObject jobject = new JSONObject(response);
                            int code = jobject.getInt("code");
                            if (code == 0) {
                                JSONArray jarray = jobject.optJSONArray("data");
                                List<CateItem> groups = new ArrayList<CateItem>();
                                for (int i = 0; i < jarray.length(); i++) {
                                    JSONObject item = jarray.getJSONObject(i);
                                    CateItem cate = new CateItem();
                                    cate.cateId = item.optString("cate_id");
                                    cate.cateName = item.optString("cate_name");
                                    groups.add(cate);
                                }
                                // obtainMessage attaches the parsed list as msg.obj, and the
                                // handler casts it back to List<CateItem>.
                                handler.sendMessage(handler.obtainMessage(GET_GROUP_LIST_OK, groups));
                            } else {
                                handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
                        }
                    }

                    @Override
                    public void responseError(int error) {
                        handler.sendEmptyMessage(GET_GROUP_LIST_ERROR);
                    }
                });
            }
        }).start();
    }

    /**
     * Built once in initView and reused on each tap of the new-group row, so text and state
     * persist between showings unless cleared.
     */
    private Dialog getDialog() {
        final Dialog dialog;
        View v = View.inflate(this, R.layout.add_group_dialog_layout, null);
        final EditText newGroupNameEdt = (EditText) v.findViewById(R.id.dialog_edt);
        TextView cancelButton = (TextView) v.findViewById(R.id.cancel_button);
        TextView yesButton = (TextView) v.findViewById(R.id.yes_button);
        ((TextView) v.findViewById(R.id.dialog_top)).setText(R.string.add_group_dialog);
        dialog = new Dialog(this, R.style.dialog_notitle);
        dialog.setContentView(v);
        // Only the cancel button or a successful create (ADD_GROUP_NAME_OK) closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed name is saved in the field before the request, so the later list
                // refresh can find and preselect it. The input is cleared only when a request is
                // sent.
                newGroupName = newGroupNameEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(newGroupName)){
                    putNewGroup(newGroupName);
                    newGroupNameEdt.setText("");
                }else {
                    Toast.makeText(ChooseGroupActivity.this, getResources().getString(R.string.please_input_group_name), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return dialog;
    }

    /**
     * A single-choice list. IMG_SHOW_POSITION is the one row showing the check image, and the send
     * methods read it as the selected group. It starts at 0, so the first group is selected by
     * default.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private int IMG_SHOW_POSITION = 0;
        private Context context;
        private List<CateItem> groupList;

        public DeviceListAdapter(Context context, List<CateItem> groupList) {
            this.context = context;
            this.groupList = groupList;
        }

        public void setChoosePosition(int position) {
            // Negative positions are ignored, so the selection keeps its previous value. Positions
            // past the end are accepted here and rejected by the bounds checks in the send
            // methods.
            if (position >= 0) {
                IMG_SHOW_POSITION = position;
            }
        }

        public int getChoosePosition() {
            return IMG_SHOW_POSITION;
        }

        @Override
        public int getCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public Object getItem(int position) {
            return groupList == null ? null : groupList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            // getCount is 0 when groupList is null, so this path, which returns a null view, is
            // not reached in that case.
            if (groupList != null) {
                // Recycles row views. The ViewHolder is stored as the view's tag so the
                // findViewById lookups run only once per inflated row.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.device_group_listview_item, null);
                    viewHolder.viewItem = (RelativeLayout) convertView.findViewById(R.id.item_layout);
                    viewHolder.groupName = (TextView) convertView.findViewById(R.id.group_name);
                    viewHolder.choiceImg = (ImageView) convertView.findViewById(R.id.choice_img);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.groupName.setText(groupList.get(position).cateName);
                // Each bind sets the check image's visibility explicitly, so a recycled row never
                // keeps the check mark from the row it used to show.
                if (IMG_SHOW_POSITION == position) {
                    viewHolder.choiceImg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.choiceImg.setVisibility(View.GONE);
                }
                viewHolder.viewItem.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener is rebuilt on each bind, so it captures this call's
                        // position rather than a stale one from a recycled row. Invalidating makes
                        // the list rebind, moving the check mark to the tapped row.
                        IMG_SHOW_POSITION = position;
                        notifyDataSetInvalidated();
                    }
                });
                view = convertView;
            }
            return view;
        }

    }

    /**
     * Caches one row's child views and is stored in the row's tag by getView.
     */
    private class ViewHolder {
        public RelativeLayout viewItem;
        public TextView groupName;
        public ImageView choiceImg;
    }
}
