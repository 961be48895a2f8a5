/*
 * Shows a summary of one bound device and lets the user rename it, change its group or unbind it.
 * The device arrives as an EqupInfo in the launch intent, and onCreate fills in its name, online
 * state, id, and a type label and image chosen from its numeric model. Delete asks for
 * confirmation, shows a progress dialog and posts an unbind request on a new thread. On a zero
 * reply code it strips the device from five locally cached lists and broadcasts its id. Every
 * outcome reaches the UI through DeleteDeviceHandler on the main looper, which dismisses the
 * dialog and shows a toast, and finishes the screen on success.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.CateItem;
import com.pellarel.perfect.bean.DeviceNode;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.Action;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ShowDialog;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备概要页面
 */
public class DeviceDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Name of the SharedPreferences file holding the cached device lists; the keys inside it are
     * built per list type and per user name.
     */
    private static final String SAVE_DATA_KEY = "deviceselectordatakey";
    /**
     * Message code for a server reply with a non-zero code; it must differ from the PfContext
     * codes used as case labels in the handler, since duplicate case labels do not compile.
     */
    private static final int UNBINDFAILURE = 1043;
    private ImageView detailBack;
    private Button deleteDevice;
    /**
     * Device being shown; set only in onCreate from the intent and read again by the click
     * handlers and the unbind flow.
     */
    private EqupInfo info;
    private TextView deviceName;
    /**
     * Progress dialog shown while an unbind is pending; each handler case dismisses it if it is
     * still showing.
     */
    private Dialog pdialog;
    /**
     * Receives the unbind outcome from the background callback so UI work happens on the looper it
     * was built with.
     */
    private DeleteDeviceHandler handler;

    private TextView dId, detailState, detailType;

    private RelativeLayout nameRow;

    private ImageView detailImage;
    private SharedPreferences sp;
    private RelativeLayout editGroup;
    private TextView groupText;
    /**
     * Group id of the device; getData matches it against the cached category list, and an empty
     * value leaves the group label untouched.
     */
    private String cateId = "";

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_device_details_layout);
        // Opened before any other work because the cache helpers read and write through sp.
        sp = getSharedPreferences(SAVE_DATA_KEY, Context.MODE_PRIVATE);
        // Views must be bound before inintToListener attaches listeners to them.
        initWedget();
        inintToListener();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("currentDevice");
            if (bundle != null) {
                info = (EqupInfo) bundle.getSerializable("currentDevice");
            }
        }
        // Precondition: the caller must put the EqupInfo under "currentDevice" inside a Bundle
        // extra of the same key; info is dereferenced here without a null check.
        deviceName.setText(info.getDeviceName());
        cateId = info.getCateId();

        // Only the exact string "1" counts as online; any other value, including an empty one,
        // shows offline.
        if (info.getIfOnLine().equals("1")) {
            detailState.setText(getStringResouce(R.string.online));
        } else {
            detailState.setText(getStringResouce(R.string.offline));
        }
        dId.setText(info.getEqupId());
        // The model must be numeric or parseInt throws. Below 2000 is IPC; after that each band is
        // open at the bottom and closed at the top, e.g. 2001–2100 is DVR-4 and 4150 falls in
        // 4101–4200, giving NVR-8. Exactly 2000, 2501–4000 and above 4900 match no branch and keep
        // the layout defaults. Both 4301–4400 and 4501–4600 label as NVR-25.
        int type = Integer.parseInt(info.getEquoModle());

        if (type < 2000) {
            detailType.setText("IPC");
            // The IPC_5 detail type gets its own icon; all other IPC models share the generic one.
            if (info.getDeviceDetatilType().equals("IPC_5")) {
                detailImage.setImageResource(R.drawable.fish_icon);
            } else {
                detailImage.setImageResource(R.drawable.detail_drivers_logo_ipc);
            }
        } else if (type > 2000 && type < 2101) {
            detailType.setText("DVR-4");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 2100 && type < 2201) {
            detailType.setText("DVR-8");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 2200 && type < 2301) {
            detailType.setText("DVR-16");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 2300 && type < 2401) {
            detailType.setText("DVR-24");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 2400 && type < 2501) {
            detailType.setText("DVR-32");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4000 && type < 4101) {
            detailType.setText("NVR-4");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4100 && type < 4201) {
            detailType.setText("NVR-8");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4200 && type < 4301) {
            detailType.setText("NVR-16");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4300 && type < 4401) {
            detailType.setText("NVR-25");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4400 && type < 4501) {
            detailType.setText("NVR-32");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4500 && type < 4601) {
            detailType.setText("NVR-25");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4600 && type < 4701) {
            detailType.setText("NVR-9");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4700 && type < 4801) {
            detailType.setText("NVR-36");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        } else if (type > 4800 && type < 4901) {
            detailType.setText("NVR-64");
            detailImage.setImageResource(R.drawable.detail_drivers_logo_dvr);
        }
    }

    /**
     * Sets both flags to true in the "canupdate" preferences, using a synchronous commit; it is
     * called only after a successful unbind, just before the activity finishes.
     */
    private void setChangeGroup() {
        SharedPreferences sp = getSharedPreferences("canupdate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("candevicelist", true);
        editor.putBoolean("can", true);
        editor.commit();
    }

    /**
     * The group row gets its listener in initWedget instead, so all four rows end up routed to
     * onClick.
     */
    private void inintToListener() {
        detailBack.setOnClickListener(this);
        deleteDevice.setOnClickListener(this);

        nameRow.setOnClickListener(this);

    }


    /**
     * onCreate runs on the main thread, so Looper.myLooper() ties the handler to the main looper.
     * The progress dialog is built here and cannot be dismissed by touching outside it.
     */
    private void initWedget() {
        detailBack = (ImageView) findViewById(R.id.detail_back);
        deviceName = (TextView) findViewById(R.id.dName);
        deleteDevice = (Button) findViewById(R.id.deleteDevice);
        pdialog = ShowDialog.getDialog(DeviceDetailsActivity.this,
                R.style.dialog, R.layout.dialog_layout);
        pdialog.setCanceledOnTouchOutside(false);
        handler = new DeleteDeviceHandler(Looper.myLooper());
        dId = (TextView) findViewById(R.id.dId);
        detailState = (TextView) findViewById(R.id.detailState);
        detailType = (TextView) findViewById(R.id.detailType);
        nameRow = (RelativeLayout) findViewById(R.id.detailNameRow);
        detailImage = (ImageView) findViewById(R.id.detailImage);
        editGroup = (RelativeLayout) findViewById(R.id.add_group);
        groupText = (TextView) findViewById(R.id.group_text);
        editGroup.setOnClickListener(this);

    }

    @SuppressWarnings("unchecked")
    private void getData() {
        // The category list comes from application-wide business data under "CateList"; the cast
        // is unchecked, so a list of another element type would fail only when an element is read.
        List<CateItem> groupList = (List<CateItem>) PfContext.application.getBusinessDate("CateList");
        // Without a cached list or a group id the label keeps whatever it already shows.
        if (groupList == null || TextUtils.isEmpty(cateId)) return;
        int length = groupList.size();
        // Stops at the first category whose id matches, so with duplicate ids the earliest name is
        // shown.
        for (int i = 0; i < length; i++) {
            if (cateId.equals(groupList.get(i).cateId)) {
                groupText.setText(groupList.get(i).cateName);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the group label reflects changes made on screens opened
        // from here.
        getData();
        System.out.println("~~~onResume~~" + PfContext.application.getBooleanPreference("close"));
        // "close" works as a one-shot signal: it is reset to false before finishing, so it closes
        // this screen only once per time another screen sets it.
        if (PfContext.application.getBooleanPreference("close")) {
            PfContext.application.saveBooleanPreference("close", false);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_back:
                finish();
                break;

            case R.id.detailNameRow:
                // The rename screen gets the current name and the device id.
                Intent iName = new Intent(DeviceDetailsActivity.this, ChangeDeviceNameActivity.class);
                iName.putExtra("dName", info.getDeviceName());
                iName.putExtra("eId", info.getEqupId());
                startActivity(iName);
                break;
            case R.id.add_group:
                Intent intent = new Intent(this, ChooseGroupActivity.class);
                intent.putExtra("group_edit_only", true);
                intent.putExtra("deviceid", info.getEqupId());
                intent.putExtra("devicename", info.getDeviceName());
                startActivity(intent);
                // This screen finishes right after opening the group chooser, so going back from
                // the chooser does not return here.
                finish();
                break;

            case R.id.deleteDevice:
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getStringResouce(R.string.deleteDevice));
                alert.setMessage(getStringResouce(R.string.ensuredelete));
                alert.setPositiveButton(getStringResouce(R.string.positive),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Shows the progress dialog unless it is already visible, then
                                // runs UnbindDevice on a new thread; its results come back only
                                // through handler.
                                if (pdialog != null && !pdialog.isShowing()) {
                                    pdialog.show();
                                }
                                // The id is copied into a final local so the anonymous Runnable
                                // can capture it.
                                final String deviceId = info.getEqupId();
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        UnbindDevice(deviceId);
                                    }
                                }).start();
                            }
                        });
                alert.setNegativeButton(getStringResouce(R.string.negative),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel only closes the confirmation; nothing is sent.
                                return;
                            }
                        });
                alert.show();
                break;
        }
    }

    /**
     * Posts device_id to the break-device URL. A reply with code 0 is success, any other code
     * sends UNBINDFAILURE with the server's msg text, and JSON parse failures and transport errors
     * both become SERVER_ERROR, whatever the errorCode.
     */
    private void UnbindDevice(final String deviceId) {
        String url = PfContext.actionBreakDeviceUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        HttpInferaceFactory.getPostResponse(url, params,
                new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        try {
                            JSONObject jobject = new JSONObject(response);
                            int code = jobject.getInt("code");
                            if (code == 0) {
                                Message m = new Message();
                                m.what = PfContext.UNBIND_SUCCED;
                                // The success message is queued before the cache cleanup and
                                // broadcast, so those still run on the callback thread while the
                                // handler finishes the activity on the main thread.
                                handler.sendMessage(m);
                                delCache(deviceId);
                                Bundle data = new Bundle();
                                data.putString("responseDatakey", deviceId);
                                // Other screens get the deleted id under "responseDatakey" with
                                // the action "com.pellarel.perfect.deldevice".
                                Action.actionBroadcast(DeviceDetailsActivity.this, 0,
                                        "com.pellarel.perfect.deldevice", data);
                            } else {
                                Message m = new Message();
                                m.what = UNBINDFAILURE;
                                // If "msg" is missing, getString throws and the catch below
                                // reports SERVER_ERROR instead.
                                m.obj = jobject.getString("msg");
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
                    public void responseError(int errorCode) {
                        Message m = new Message();
                        m.what = PfContext.SERVER_ERROR;
                        handler.sendMessage(m);
                    }
                }
        );
    }

    private void delCache(String deviceId) {
        // An empty id skips all five lists.
        if (TextUtils.isEmpty(deviceId)) return;
        // remove the device from every locally cached list type (0..4)
        for (int i = 0; i <= 4; i++) {
            delLocaleCacheDevice(i, deviceId);
        }
    }

    /**
     * Loads one cached list, removes every node whose device id matches (so duplicates all go) and
     * writes the list back; an empty or missing list is left unwritten.
     */
    private void delLocaleCacheDevice(int i, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) return;
        List<DeviceNode> cache = getSharedData(i);
        if (cache == null || cache.size() <= 0) return;
        Iterator<DeviceNode> in = cache.iterator();
        while (in.hasNext()) {
            DeviceNode d = in.next();
            if (d != null && d.getDeviceInfo() != null && deviceId.equals(d.getDeviceInfo().getEqupId())) {
                // Removing through the iterator avoids the ConcurrentModificationException a list
                // remove inside the loop would cause.
                in.remove();
            }
        }
        // Written back even when no node matched.
        saveSharedData(i, cache);
    }

    private List<DeviceNode> getSharedData(int flag) {
        // Key is the list type, a fixed tag and the user name, e.g. flag 2 and user "u" give
        // "2saveShareddatanodeu"; saveSharedData builds the same key.
        String Key = flag + "saveShareddatanode" + PfContext.application.getPreference("userName");
        String str = sp.getString(Key, "");
        LogUtil.debugLog("localedata = %s",str);
        List<DeviceNode> list = new ArrayList<>();
        try {
            // A missing value yields an empty list. Malformed JSON is caught and returns whatever
            // nodes were parsed before the failure.
            if(TextUtils.isEmpty(str))return list;
            JSONObject jo = new JSONObject(str);
            JSONArray ja = jo.optJSONArray("localshareddata");
            if(ja == null) return list;
            for (int j = 0; j < ja.length(); j++) {
                // Entries that parseLocaleSharedData turns into null are dropped.
                DeviceNode node = DeviceNode.parseLocaleSharedData(ja.optJSONObject(j));
                if (node != null) {
                    list.add(node);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private void saveSharedData(int flag, List<DeviceNode> data) {
        String str = data2Str(data);
        // data2Str returns "" only for a null list; an empty list still serialises as an object
        // with an empty "localshareddata" array and is saved.
        if (TextUtils.isEmpty(str)) return;
        LogUtil.debugLog("localedata save = %s",str);
        String Key = flag + "saveShareddatanode" + PfContext.application.getPreference("userName");
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(Key, str);
        ed.apply();
    }

    /**
     * Produces the {"localshareddata":[...]} shape that getSharedData parses, with one toJson
     * entry per node.
     */
    private String data2Str(List<DeviceNode> data) {
        if (data == null) return "";
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (DeviceNode dn : data) {
            array.put(dn.toJson());
        }
        try {
            json.put("localshareddata", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private String getStringResouce(int id) {
        return getResources().getString(id);
    }

    /**
     * Every case first dismisses the progress dialog if it is showing and then shows a toast; only
     * UNBIND_SUCCED also sets the update flags and closes the screen.
     */
    class DeleteDeviceHandler extends Handler {

        private DeleteDeviceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PfContext.CONNECT_ERROR:
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    ToastUtils.showToast(DeviceDetailsActivity.this,
                            getStringResouce(R.string.connfailed),
                            Toast.LENGTH_SHORT);
                    break;
                case PfContext.UNBIND_SUCCED:
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    ToastUtils.showToast(DeviceDetailsActivity.this,
                            getStringResouce(R.string.delete_success),
                            Toast.LENGTH_SHORT);
                    // Flags are written before finish so they are already stored when the activity
                    // closes.
                    setChangeGroup();
                    finish();
                    break;

                case PfContext.SERVER_ERROR:
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    ToastUtils.showToast(DeviceDetailsActivity.this,
                            getStringResouce(R.string.serverWrong),
                            Toast.LENGTH_SHORT);
                    break;
                case PfContext.CONNECTION_OUT_TIME:
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    ToastUtils.showToast(DeviceDetailsActivity.this,
                            getStringResouce(R.string.connError),
                            Toast.LENGTH_SHORT);
                    break;

                case UNBINDFAILURE:
                    if (pdialog != null && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    // obj holds the server's msg string set in UnbindDevice.
                    ToastUtils.showToast(DeviceDetailsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }

}
