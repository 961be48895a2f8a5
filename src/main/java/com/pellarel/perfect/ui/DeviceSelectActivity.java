/*
 * Shows a selectable, sorted list of device nodes and hands the user's choices back to the calling
 * activity. On create it reads extras that set the list type, the play mode, the items now playing
 * and an optional single device. It then fills the list from a JSON cache in SharedPreferences,
 * binds the adapter and connects to the app service. Once the service connects, or when onResume
 * finds an update flag set, it asks the group manager for devices. The reply arrives as a
 * broadcast in action, which filters, sorts and shows the list again and rewrites the cache. The
 * play button stays disabled while the adapter reports a choice count of zero.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.SimpleListViewAdapter;
import com.pellarel.perfect.bean.ChooseItem;
import com.pellarel.perfect.bean.DeviceNode;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.Action;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.manger.GroupManager;
import com.pellarel.perfect.service.APPService;
import com.pellarel.perfect.service.ServiceHelp;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.pellarel.perfect.view.TitleView;
import com.tonicartos.widget.stickygridheaders.OnLineComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择设备
 */
public class DeviceSelectActivity extends BaseActivity implements
        ServiceHelp.EventActionListener, SimpleListViewAdapter.ChooseStatusChangedListener
{
    /**
     * Values that type takes from the launching intent. The code also handles 4, which picks
     * adapter mode 4 and getVrGroupDevice, and 1, which hides the add button.
     */
    public static final int PERFECT_FREEIP_TAG = 0;//完美互联设备列表
    public static final int OLD_FREEIP_TAG = -1;//传统FreeIP设备列表
    public static final int VRDEVICEE = 2;//VR设备列表
    public static final int VRELSEDEVICE = 3;//VR非设备列表
    /**
     * Name of the SharedPreferences file that holds the cached device lists.
     */
    private static final String SAVE_DATA_KEY = "deviceselectordatakey";

    private ListView mListView_tree;
    private List<DeviceNode> datas = new ArrayList<DeviceNode>();
    private SimpleListViewAdapter<DeviceNode> adapter;
    private TitleView titleView;
    private ServiceHelp serviceHelp;
    private GroupManager manager;
    /**
     * Replaced in getData by the "responseDatakey" extra, which falls back to -1 (OLD_FREEIP_TAG)
     * when the extra is absent.
     */
    public int type = PERFECT_FREEIP_TAG;
    /**
     * Set when the caller passes one device. Lists then keep only nodes with its equipment id,
     * plus nodes that have no id, and the online count is hidden.
     */
    private EqupInfo info;
    // 当前播放的视频信息
    private List<ChooseItem> playCurrent = new ArrayList<ChooseItem>();

    private TextView playAction;
    /**
     * 1 labels the button for playback and 0 for live play; -1 means the extra was missing. It is
     * also passed to every group manager request.
     */
    private int fromPlayBack = -1;
    private SharedPreferences sp;

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_choose_layout);
        // sp must be set before getSharedData reads from it.
        sp = getSharedPreferences(SAVE_DATA_KEY, Context.MODE_PRIVATE);
        // Must run before the cache lookup, because the cache key and the filter depend on type
        // and info.
        getData();
        List<DeviceNode> ns = getSharedData(type);
        if(ns != null){
            LogUtil.debugLog("localedata list = %s", ns.toString());
            if(info != null){
                for(DeviceNode d : ns){
                    // Nodes with no device info or an empty id are kept without filtering. For
                    // example, with info id "A", nodes A, B and an id-less node leave A and the
                    // id-less node.
                    if(d.getDeviceInfo() != null && !TextUtils.isEmpty(d.getDeviceInfo().getEqupId())){
                        if(d.getDeviceInfo().getEqupId().equals(info.getEqupId())){
                            datas.add(d);
                        }
                    }else{
                        datas.add(d);
                    }
                }
            }else {
                datas.addAll(ns);
            }
            // Sorted with OnLineComparator, the same order action applies to fresh data.
            Collections.sort(datas, new OnLineComparator());
        }

        initView();
        // The adapter only exists once initView has run, so this call has to come after it.
        if(info != null){
            adapter.setShowOnlineNum(false);
        }
        connService();
    }

    /**
     * The key joins type, a fixed text and the stored user name, so each type and user gets its
     * own entry; type 2 and user "u" give "2saveShareddatanodeu". The method returns an empty
     * list, never null, when there is no entry, no array, or the JSON fails to parse. Nodes that
     * parseLocaleSharedData returns as null are skipped.
     */
    private List<DeviceNode> getSharedData(int type){
        String Key =type+ "saveShareddatanode" + PfContext.application.getPreference("userName");
        String localedata =  sp.getString(Key, "");
        LogUtil.debugLog("getsharedata key = %s , localedata = %s", Key, localedata);
        List<DeviceNode> list = new ArrayList<DeviceNode>();
        try {
            if(!TextUtils.isEmpty(localedata)) {
                JSONObject jo = new JSONObject(localedata);
                JSONArray arrays = jo.optJSONArray("localshareddata");
                if(arrays != null) {
                    for (int i = 0; i < arrays.length(); i++) {
                        DeviceNode node = DeviceNode.parseLocaleSharedData(arrays.optJSONObject(i));
                        if (node != null) {
                            list.add(node);
                        }
                    }
                    return list;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Writes asynchronously through apply, using the same key scheme as getSharedData. Nothing is
     * written when data2Str returns an empty string, which happens for a null list.
     */
    private void saveSharedData(int type, List<DeviceNode> data){
        String localedata = data2Str(data);
        if(!TextUtils.isEmpty(localedata)){
            String Key = type+ "saveShareddatanode" + PfContext.application.getPreference("userName");
            LogUtil.debugLog("localedata key = %s , save = %s", Key, localedata);
            SharedPreferences.Editor ed = sp.edit();
            ed.putString(Key, localedata);
            ed.apply();
        }
    }

    /**
     * Wraps each node's toJson under "localshareddata", the key getSharedData reads back. An empty
     * list still gives a JSON object holding an empty array.
     */
    private String data2Str(List<DeviceNode> data){
        if(data != null){
            JSONObject localedata = new JSONObject();
            JSONArray arrays = new JSONArray();
            for(DeviceNode dn : data){
                arrays.put(dn.toJson());
            }
            try {
                localedata.put("localshareddata", arrays);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return localedata.toString();
        }
        return "";
    }

    private void getData(){
        Intent intent=getIntent();
        if(intent!=null){
            fromPlayBack=intent.getIntExtra("fromBack", -1);
            //判断是否是VR设备
            type=intent.getIntExtra("responseDatakey", -1);
            Bundle b=intent.getBundleExtra("deviceSelect");
            if(b!=null){
                System.out.println("item bundle is not null");
                // Unchecked casts from the caller's bundle; a value of another type would throw
                // ClassCastException here.
                playCurrent = (List<ChooseItem>) b.getSerializable("devicesSel");
                info = (EqupInfo) b.getSerializable("sndevice");
            }
        }
    }

    /**
     * Returns true when a playing item has the same equipment id and either its model number
     * parses below 2001, so the whole device counts as playing, or its mode matches. For example,
     * model "1000" matches any mode, while model "3000" playing mode 1 against mode 2 gives false.
     * A non-numeric model makes parseInt throw NumberFormatException.
     */
    public boolean ifDeviceIsPlay(ChooseItem item){
        System.out.println("item id::"+item.info.getEqupId());
        System.out.println("item channel::"+item.mode);

        for (int i=0;i<playCurrent.size();i++){
            if(playCurrent.get(i).info.getEqupId().equals(item.info.getEqupId())){
                if((Integer.parseInt(playCurrent.get(i).info.getEquoModle())<2001)){
                    return true;
                }
                if(playCurrent.get(i).mode==item.mode){//相同通道
                    return true;
                }
            }
        }
        return false;
    }

    private void initView()
    {
        titleView = (TitleView) findViewById(R.id.titleview_devicelist);
        titleView.setTitle(R.string.device_select);
        mListView_tree = (ListView) findViewById(R.id.listview_tree);
        playAction = (TextView) findViewById(R.id.play_action);
        playAction.setEnabled(false);
        // Any other fromPlayBack value keeps the label from the layout.
        if (fromPlayBack == 1) {
            playAction.setText(getResources().getString(R.string.playBack_now));
        } else if (fromPlayBack == 0) {
            playAction.setText(getResources().getString(R.string.play_now));
        }

        titleView.setLeftButtonOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finish();
            }
        });
        titleView.setRightImg(R.drawable.btn_add_device_list_selector);
        titleView.setRightOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent intent = new Intent(DeviceSelectActivity.this, CaptureActivity.class);
                startActivity(intent);
                System.out.println("cap 3333333333333333333333333333");
                overridePendingTransition(R.anim.scale_rotate, R.anim.alpha_action);
            }
        });

        // The add-device button is hidden only for type 1.
        if (type == 1) {
            titleView.setRightImgVisibility(View.GONE);
        }else{
            titleView.setRightImgVisibility(View.VISIBLE);
        }
        playAction.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The chosen nodes go into a bundle under "devices", and that bundle goes into the
                // result intent under the same key.
                Intent result = new Intent();
                Bundle b = new Bundle();
                // 设备列表
                b.putSerializable("devices",
                        (Serializable) adapter.getChooseList());
                result.putExtra("devices", b);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        try
        {
            // Adapter mode follows type: 2 and 4 give 4, 3 gives 3, and every other type gives 1.
            // If the constructor throws IllegalAccessException, adapter stays null.
            if(type==2||type==4){

                adapter = new SimpleListViewAdapter<DeviceNode>(mListView_tree,
                        this, datas, 0, this, 4);

            }else if(type==3){
                adapter = new SimpleListViewAdapter<DeviceNode>(mListView_tree,
                        this, datas, 0, this, 3);

            } else {
                adapter = new SimpleListViewAdapter<DeviceNode>(mListView_tree,
                        this, datas, 0, this, 1);

            }
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        mListView_tree.setAdapter(adapter);
    }

    /**
     * Subscribes only to the device-group action. Replies come back through action, and the
     * service connection through onIMServiceConnected.
     */
    private void connService(){

        serviceHelp = new ServiceHelp();
        List<String> actions = new ArrayList<String>();
        actions.add("com.pellarel.perfect.getdevicegroup");
        serviceHelp.connect(this, actions, -1, this);
    }

    @Override
    public void action(String action, Intent intent, BroadcastReceiver receiver)
    {
        // Action.actionSuccess means the request worked; any other value falls through to the
        // re-login check.
        int resultcode = intent.getIntExtra("com.pellarel.perfectresultKey", -1);
        if (resultcode == Action.actionSuccess)
        {
            if (action.equals("com.pellarel.perfect.getdevicegroup"))
            {
                Bundle b = intent.getBundleExtra("responseDatakey");
                if (b != null)
                {
                    List<DeviceNode> list = (List<DeviceNode>) b
                            .getSerializable("responseDatakey");
                    if (list != null)
                    {
                        // Cleared before refilling, using the same filter as onCreate.
                        datas.clear();
                        if(info != null){
                            for(DeviceNode d : list){
                                if(d.getDeviceInfo() != null && !TextUtils.isEmpty(d.getDeviceInfo().getEqupId())){
                                    if(d.getDeviceInfo().getEqupId().equals(info.getEqupId())){
                                        datas.add(d);
                                    }
                                }else{
                                    datas.add(d);
                                }
                            }
                            adapter.setShowOnlineNum(false);
                        }else {
                            datas.addAll(list);
                        }
                        Collections.sort(datas, new OnLineComparator());
                        adapter.setData(datas);
                        adapter.notifyDataSetChanged();
                        // 缓存本地
                        saveSharedData(type, list);
                    }
                }
            }
        }
        else if (intent.getIntExtra(action, -1) == 301)// 重新登陆
        {
            // Reached when the result failed and the extra keyed by the action name is 301. Login
            // state is cleared and the login screen opens.
            ToastUtils.showToast(this,
                    getResources().getString(R.string.set_nickname_error), Toast.LENGTH_SHORT);
            PfContext.application.exist();
            PfContext.application.saveBooleanPreference("islogin", false);
            Intent inten = new Intent(this, LoginActivity.class);
            startActivity(inten);
        }
        // Runs for every broadcast, whether it succeeded or failed.
        DismissPro();
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canupdate;
        // This local sp hides the field and reads the separate "canupdate" file.
        SharedPreferences sp = getSharedPreferences("canupdate", Context.MODE_PRIVATE);

        // Either flag triggers a reload. Both are reset afterwards even when manager is still
        // null, so a flag seen before the service connects is used up without a request.
        canupdate = sp.getBoolean("candevicelist", false)||sp.getBoolean("can", false);
        if (canupdate) {
            if (manager != null) {
                showProgress();
                if (type == OLD_FREEIP_TAG) {
                    manager.getGroupDeviceFreeIp(fromPlayBack);
                } else if (type == PERFECT_FREEIP_TAG) {
                    System.out.println("fromback........................");
                    manager.getGroupDevice(fromPlayBack, type);
                } else if (type == VRDEVICEE) {
                    manager.getGroupDevice(fromPlayBack, type);
                } else if (type == VRELSEDEVICE) {
                    manager.getGroupDevice(fromPlayBack, type);
                } else if (type == 4){
                    System.out.println("2222222222222222222222222222222222");
                    manager.getVrGroupDevice(fromPlayBack, type);
                }
            }
            SharedPreferences.Editor e= sp.edit();
            e.putBoolean("candevicelist",false);
            e.putBoolean("can",false);
            e.commit();
        }
    }
    @Override
    public void onIMServiceConnected()
    {
        LogUtil.debugLog("DeviceSelectActivity ##onImServiceConnected conn ok");
        APPService service = serviceHelp.getService();
        if (service != null)
        {
            manager = service.getGroupManager();
            // The progress indicator shows only when there is no cached list on screen.
            if (datas == null || datas.size() == 0)
            {
                showProgress();
            }
            // Same dispatch by type as onResume; any type outside 0, -1, 2, 3 and 4 sends no
            // request.
            if (type == OLD_FREEIP_TAG)
            {
                manager.getGroupDeviceFreeIp(fromPlayBack);
            }
            else if (type == PERFECT_FREEIP_TAG)
            {
                manager.getGroupDevice(fromPlayBack,type);
            }else if (type == VRDEVICEE)
            {
                System.out.println("2222222222222222222222type ==="+type);
                manager.getGroupDevice(fromPlayBack,type);

            }else if (type == VRELSEDEVICE)
            {
                manager.getGroupDevice(fromPlayBack,type);

            }else if (type == 4){
                manager.getVrGroupDevice(fromPlayBack, type);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds the service before the activity is torn down.
        serviceHelp.disconnect(this);
        super.onDestroy();
    }

    @Override
    public void chooseStatusChanged( int chooseNum )
    {
        // Zero choices disable the play button and grey it out; any other count enables it and
        // turns it green.
        if (chooseNum == 0)
        {
            playAction.setEnabled(false);
            playAction.setBackgroundResource(R.color.user_text_content);
        }
        else
        {
            playAction.setEnabled(true);
            playAction.setBackgroundResource(R.color.green);
        }
    }

}
