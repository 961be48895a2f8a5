/*
 * Logs in to a single device by its serial number together with a device account and password,
 * then opens a preview or playback screen for that device. Tapping the login button checks the
 * three fields and starts a background thread that looks up the device over HTTP and, if needed,
 * first registers the app through the native player layer. Results come back as messages to a
 * handler bound to the looper captured when the view was created, and a successful login stores
 * the credentials in preferences. A per-serial history of credentials is kept as JSON in
 * preferences, and it feeds a drop-down of matching serials while the serial field has focus and
 * the user types.
 */
package com.pellarel.perfect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.adapter.DelLoginHistoryAdapter;
import com.pellarel.perfect.bean.EqupInfo;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.ui.CaptureActivity;
import com.pellarel.perfect.ui.MainActivity;
import com.pellarel.perfect.ui.SNPreViewActivity;
import com.pellarel.perfect.ui.SnVideoPlayActivity;
import com.pellarel.perfect.utils.LogUtil;
import com.pellarel.perfect.utils.ToastUtils;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnLoginFragment extends BaseFragment implements View.OnClickListener, DelLoginHistoryAdapter.DelHistoryListener {
    private String account;
    private String password;
    private String deviceId;
    /**
     * Host activity, cast in onAttach; it is used to start activities and holds the isTempRegister
     * flag shared with the native registration step.
     */
    private MainActivity context;
    private ImageView captureImg;
    private Button snloginAction;
    private EditText snText;
    private EditText deviceAccount;
    private EditText devicePwd;
    private MyHandler handler;
    /**
     * Message codes sent from the login callback to MyHandler; each selects one branch in
     * handleMessage.
     */
    private final static int SNLOGINERROR = 1125;
    private final static int SNLOGINSUCC = 1126;
    private static final int SNFAILURE = 1127;
    private static final int TEMPLOGINFAILURE = 1128;

    private static final String ACCOUNT_KEY = "SN_LOGIN_ACCOUNT_KEY";
    private static final String PASSWORD_KEY = "SN_LOGIN_PASSWORD_KEY";
    private static final String DEVICE_KEY = "SN_LOGIN_DEVICE_KEY";

    /**
     * Preference key for the JSON history of serial, account and password entries; it is read by
     * readLocaleData and written by saveData.
     */
    private static final String LOCALE_RECORD_KEY = "locale_record_snkey";
    private PopupWindow localeHistoryPopupWindow;
    /**
     * Serials shown in the drop-down. The adapter is built on this same list object, so it is
     * cleared and refilled in place, never reassigned.
     */
    private List<String> localeHistories = new ArrayList<>();
    /**
     * Full credential history loaded from preferences; inputFilter, clickItem and setSnEdittext
     * look up entries by serial here.
     */
    private List<LocaleData> AllLocaleHistories = new ArrayList<>();
    private DelLoginHistoryAdapter adapter;

    /**
     * True only while the serial field has focus, so text set from code while the field is
     * unfocused does not open the drop-down.
     */
    private boolean isFilter = false;

    @Override
    public void onAttach(Activity activity) {
        context = (MainActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snlogin_layout, null);
        // Listeners are attached only after initWwdget has found the views they refer to.
        initWwdget(view);
        initToListener();
        return view;
    }

    private void initToListener() {
        captureImg.setOnClickListener(this);
        snloginAction.setOnClickListener(this);
    }

    private void initWwdget(View view) {
        snText = (EditText) view.findViewById(R.id.snInput);
        deviceAccount = (EditText) view.findViewById(R.id.deviceUser);
        devicePwd = (EditText) view.findViewById(R.id.devicepassWord);
        captureImg = (ImageView) view.findViewById(R.id.snScan);
        snloginAction = (Button) view.findViewById(R.id.snLoginAction);

        // Captures the looper of the thread creating the view, so messages sent from the
        // background login thread are handled on this thread.
        handler = new MyHandler(Looper.myLooper());
        account = PfContext.application.getPreference(ACCOUNT_KEY);
        password = PfContext.application.getPreference(PASSWORD_KEY);
        deviceId = PfContext.application.getPreference(DEVICE_KEY);

        // Prefills the fields with the last successful login; the preference values are saved in
        // MyHandler on success.
        deviceAccount.setText(account);
        devicePwd.setText(password);
        snText.setText(deviceId);

        snText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                isFilter = hasFocus;
            }
        });
        snText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogUtil.debugLog("SnLoginFragment##watch beforeTextChanged str = %s",s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.debugLog("SnLoginFragment##watch onTextChanged str = %s",s.toString());
                // Clears account and password whenever start differs from before. Typing "C" after
                // "AB" gives start 2 and before 0, so the fields are cleared. Replacing "AB" with
                // "XY" through setText gives start 0 and before 2, so they are cleared too.
                // Callers that set the serial from code therefore fill account and password after
                // setting it.
                if(start != before){
                    deviceAccount.setText("");
                    devicePwd.setText("");
                }
                if (TextUtils.isEmpty(s)) {
                    // Emptying the serial hides the drop-down and re-enables the credential fields
                    // that inputFilter disabled while it was showing.
                    if (localeHistoryPopupWindow != null && localeHistoryPopupWindow.isShowing()) {
                        localeHistoryPopupWindow.dismiss();
                        deviceAccount.setEnabled(true);
                        devicePwd.setEnabled(true);
                    }
                }else{
                    if(isFilter){
                       inputFilter(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                LogUtil.debugLog("SnLoginFragment##watch afterTextChanged str = %s",s.toString());
            }
        });
        AllLocaleHistories = readLocaleData();
        // Posted so the popup is built after layout, when the serial field has a measured width to
        // use as the popup width.
        snText.post(new Runnable() {
            @Override
            public void run() {
                getLocaleHistoryMenu(snText.getMeasuredWidth());
            }
        });
    }
    /**
     * Rebuilds the drop-down from the history entries whose serial starts with the input. The scan
     * stops at the first exact match, so only earlier entries can be listed. For example, with
     * history "AB1", "AB", "AB2" and input "AB", only "AB1" is shown, and with "AB" stored first
     * the list is empty and the popup closes.
     */
    private void inputFilter(String input){
        localeHistories.clear();
        for (LocaleData s : AllLocaleHistories) {
            if(s.getSn().equals(input)){
               break;
            }
            if(s.getSn().startsWith(input)){
                localeHistories.add(s.getSn());
            }
        }
        if (localeHistories.size() == 0) {
            if (localeHistoryPopupWindow != null && localeHistoryPopupWindow.isShowing()) {
                localeHistoryPopupWindow.dismiss();
                deviceAccount.setEnabled(true);
                devicePwd.setEnabled(true);
            }
        } else {
            // The popup is shown and the credential fields are disabled only on the change from
            // hidden to visible. While it is already showing, only the list contents change.
            if (localeHistoryPopupWindow != null && !localeHistoryPopupWindow.isShowing()) {
                localeHistoryPopupWindow.showAsDropDown(snText);
                deviceAccount.setEnabled(false);
                devicePwd.setEnabled(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the progress indicator and any open history drop-down; it is public so code outside
     * this class can call it.
     */
    public void Dissmiss() {
        DismissPro();
        if (localeHistoryPopupWindow != null && localeHistoryPopupWindow.isShowing()) {
            localeHistoryPopupWindow.dismiss();
        }
    }

    private void getLocaleHistoryMenu(int width) {
        localeHistoryPopupWindow = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        View v = View.inflate(getActivity(), R.layout.locale_history_layout, null);
        localeHistoryPopupWindow.setContentView(v);
        localeHistoryPopupWindow.setOutsideTouchable(false);
        // Lets the popup sit beside the soft keyboard without resizing the layout, so the user can
        // keep typing while it is open.
        localeHistoryPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        localeHistoryPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        ListView localeListView = (ListView) v.findViewById(R.id.locale_record);
        // The adapter calls back into clickItem and delHistory with positions in localeHistories.
        adapter = new DelLoginHistoryAdapter(getActivity(), localeHistories, this);
        localeListView.setAdapter(adapter);
    }


    /**
     * Fills all three fields from the history entry whose serial matches the chosen row. The
     * serial is set first because the text watcher clears account and password on that change, and
     * the stored values are then written back.
     */
    @Override
    public void clickItem(int position) {
        String his = localeHistories.get(position);
        if (!TextUtils.isEmpty(his)) {
            for (LocaleData ld : AllLocaleHistories) {
                if (his.equals(ld.getSn())) {
                    snText.setText(his);
                    snText.setSelection(his.length());
                    deviceAccount.setText(ld.getAccount());
                    devicePwd.setText(ld.getPwd());
                    return;
                }
            }
        }
    }

    /**
     * Removes the first matching serial from the visible list and the first record with that
     * serial from the full history, then writes the reduced history back to preferences.
     */
    @Override
    public void delHistory(int history) {
        String his = localeHistories.get(history);
        if (!TextUtils.isEmpty(his)) {
            localeHistories.remove(his);
            Iterator<LocaleData> ids = AllLocaleHistories.iterator();
            while (ids.hasNext()) {
                LocaleData ld = ids.next();
                if (ld != null && his.equals(ld.getSn())) {
                    ids.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            saveData(AllLocaleHistories);
        }
    }

    /**
     * Parses the stored JSON, an object with a "locale_arr" array of objects holding account, pwd
     * and sn. The result is an empty list when nothing is stored or the text is not valid JSON,
     * and entries that are not objects are skipped.
     */
    private List<LocaleData> readLocaleData() {
        List<LocaleData> result = new ArrayList<>();
        String record = PfContext.application.getPreference(LOCALE_RECORD_KEY);
        if (!TextUtils.isEmpty(record)) {
            try {
                JSONObject json = new JSONObject(record);
                if (json != null) {
                    JSONArray array = json.optJSONArray("locale_arr");
                    if (array != null) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            LocaleData data = parse(array.optJSONObject(i));
                            if (data != null) {
                                result.add(data);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.debugLog("SnLoginFragment##readLocaleData  str = %s",result.toString());
        }
        return result;
    }

    /**
     * Inserts or updates the history entry for one serial, and does nothing if any value is empty.
     * The base list is re-read from preferences rather than taken from memory, the first entry
     * with the same serial gets the new credentials, and a new serial is appended at the end. The
     * in-memory history is then replaced with the result.
     */
    private void saveLocaleData(String account,String pwd,String SN) {
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(SN)){
            return;
        }
        List<LocaleData> list = readLocaleData();
        if (list == null) {
            list = new ArrayList<>();
        }
        boolean isEdit = false;
        for (LocaleData d : list) {
            if (SN.equals(d.getSn())) {
                isEdit = true;
                d.setAccount(account);
                d.setPwd(pwd);
                break;
            }
        }
        if (!isEdit) {
            LocaleData d = new LocaleData();
            d.setAccount(account);
            d.setPwd(pwd);
            d.setSn(SN);
            list.add(d);
        }
        LogUtil.debugLog("SnLoginFragment##saveLocaleData str = %s",list.toString());
        AllLocaleHistories.clear();
        AllLocaleHistories.addAll(list);
        saveData(list);
    }

    /**
     * Serializes the whole list into the same "locale_arr" shape that readLocaleData parses, and
     * overwrites the stored value. A null list leaves the preference unchanged.
     */
    private void saveData(List<LocaleData> datas){
        if(datas != null){
            try {
                JSONObject json = new JSONObject();
                JSONArray array = new JSONArray();
                for (LocaleData d : datas) {
                    JSONObject locale = localeData2JSON(d);
                    if (locale != null) {
                        array.put(locale);
                    }
                }
                json.put("locale_arr", array);
                LogUtil.debugLog("SnLoginFragment##saveData json str = %s",datas.toString());
                PfContext.application.savePreference(LOCALE_RECORD_KEY, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.snScan:
                intent = new Intent(context, CaptureActivity.class);
                intent.putExtra("snlogin", true);
                // Started through the host activity with request code 6, so the scan result is
                // delivered to that activity's onActivityResult and not to this fragment.
                context.startActivityForResult(intent, 6);
                break;

            case R.id.snLoginAction:
                // The trimmed values are stored in fields because MyHandler reads them again when
                // the success message arrives.
                account = deviceAccount.getText().toString().trim();
                password = devicePwd.getText().toString().trim();
                deviceId = snText.getText().toString().trim();
                // Validation checks account, then password, then serial. Only the first empty one
                // is reported and focused.
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(getActivity(), R.string.account_is_null, Toast.LENGTH_SHORT).show();
                    deviceAccount.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), R.string.password_is_null, Toast.LENGTH_SHORT).show();
                    devicePwd.requestFocus();
                } else if (TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(getActivity(), R.string.inputHint, Toast.LENGTH_SHORT).show();
                    snText.requestFocus();
                } else {
                    showProgress();
                    // The lookup runs off the main thread because the callback may call native
                    // registration and sleep for three seconds.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            doLoginAction(account, password, deviceId);
                        }
                    }).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PfContext.application.getBooleanPreference("islogin");
    }

    // Registers the app with the platform through the native player layer.
    private void tempLoginPlatform(String deviceid) {
        String IPAddress ;
        try {
            // Resolves the platform host to an address. If lookup fails, the raw host string is
            // passed to the native call instead.
            IPAddress = InetAddress.getByName(PfContext.reginPlatform).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            IPAddress = PfContext.reginPlatform ;
        }
        int resukt = NativeMediaPlayer.JniAppInit(IPAddress,deviceid);
        System.out.println("start register app to JNI............");
        // A negative result from the native init marks the app as unregistered, so the next login
        // tries again.
        if (resukt < 0) {
            context.isTempRegister = false;
        }else{
            context.isTempRegister = true;
        }
    }
    
    /**
     * Posts the device id to the device-info endpoint and turns the outcome into one handler
     * message. Registration happens only when the shared flag is false. A failed registration ends
     * with TEMPLOGINFAILURE before the response is parsed, and a successful one waits three
     * seconds first.
     */
    private void doLoginAction(final String account, String password, final String deviceId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        HttpInferaceFactory.getPostResponse(PfContext.actionGetDeviceInfoByDidUrl,
                params, new HttpInferaceFactory.postCallBack() {

                    @Override
                    public void responseSuccess(String response) {
                        if (!context.isTempRegister) {
                            tempLoginPlatform(deviceId);
                            if (!context.isTempRegister) {
                                Message m = new Message();
                                m.what = TEMPLOGINFAILURE;
                                handler.sendMessage(m);
                                return;
                            }else{
                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        try {
                            System.out.println("sn device is " + response);
                            JSONObject jobject = new JSONObject(response);
                            int code = jobject.getInt("code");
                            // A code of 0 means the "data" object is parsed into device info. Any
                            // other code sends the server's "msg" text to be shown. A missing key
                            // or bad JSON raises an exception and ends as SNLOGINERROR.
                            if (code == 0) {
                                EqupInfo info = new EqupInfo();
                                JSONObject obj = jobject.getJSONObject("data");
                                info = EqupInfo.parse(obj);
                                Message m = new Message();
                                m.what = SNLOGINSUCC;
                                m.obj = info;
                                handler.sendMessage(m);
                            } else {
                                Message m = new Message();
                                m.what = SNFAILURE;
                                m.obj = jobject.getString("msg");
                                handler.sendMessage(m);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message m = new Message();
                            m.what = SNLOGINERROR;
                            handler.sendMessage(m);
                        }
                    }

                    @Override
                    public void responseError(int errorCode) {
                        Message m = new Message();
                        m.what = SNLOGINERROR;
                        handler.sendMessage(m);
                    }
                });
    }

    class MyHandler extends Handler {
        private MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every branch first hides the progress indicator shown when the login started.
            switch (msg.what) {
                case SNLOGINERROR:
                    DismissPro();
                    ToastUtils.showToast(context, context.getResources().getString(R.string.connError), Toast.LENGTH_SHORT);
                    break;
                case SNLOGINSUCC:
                    DismissPro();
                    EqupInfo info = (EqupInfo) msg.obj;
                    // Attaches the credentials typed at login to the device info, then saves them
                    // into the history and as the prefill values for the next visit.
                    info.setLocalUser(account);
                    info.setLocalPwd(password);
                    saveLocaleData(account,password,deviceId);
                    PfContext.application.savePreference(ACCOUNT_KEY, account);
                    PfContext.application.savePreference(PASSWORD_KEY, password);
                    PfContext.application.savePreference(DEVICE_KEY, deviceId);
                    Intent i = null;
                    if (info != null) {
                        PfContext.application.saveBusinessDate("sndevice", info);
                        // The device detail type picks the screen. "IPC_5" opens the video play
                        // screen, and any other type opens the preview screen. The device info is
                        // stored under "sndevice" before either one starts.
                        if ("IPC_5".equals(info.getDeviceDetatilType())) {
                            i = new Intent(context, SnVideoPlayActivity.class);
                            startActivity(i);
                        } else {
                            i = new Intent(context, SNPreViewActivity.class);
                            startActivity(i);
                        }
                    }
                    break;
                case SNFAILURE:
                    DismissPro();
                    ToastUtils.showToast(context, (String) msg.obj, Toast.LENGTH_SHORT);
                    break;

                case TEMPLOGINFAILURE:
                    DismissPro();
                    ToastUtils.showToast(context, context.getResources().getString(R.string.sdk_init_failure), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returns true only when the serial, account and password are all non-empty, and shows a toast
     * for the first problem found. The serial is checked before the credentials.
     */
    private boolean checkAccountOrPwd(String acc, String pwd, String deviceId) {
        boolean result = false;
        if (deviceId.equals("")) {
            ToastUtils.showToast(context, context.getResources().getString(R.string.snlogin_device_empty), Toast.LENGTH_SHORT);
        } else {
            if (acc.equals("") || pwd.equals("")) {
                ToastUtils.showToast(context, context.getResources().getString(R.string.snlogin_input), Toast.LENGTH_SHORT);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sets the serial field from outside the fragment, with the cursor at the end. Account and
     * password are refilled only when that serial exists in the history, and otherwise the text
     * watcher leaves them cleared.
     */
    public void setSnEdittext(String his){
        if (!TextUtils.isEmpty(his)) {
            snText.setText(his);
            snText.setSelection(his.length());
            for (LocaleData ld : AllLocaleHistories) {
                if (his.equals(ld.getSn())) {
                    deviceAccount.setText(ld.getAccount());
                    devicePwd.setText(ld.getPwd());
                    return;
                }
            }
        }
    }
    /**
     * One history record. Serial is the key that saveLocaleData and delHistory match on.
     */
    class LocaleData{
        private String account;
        private String pwd;
        private String sn;

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        /**
         * The password is masked so the history can be written to debug logs.
         */
        @Override
        public String toString() {
            return "LocaleData{" +
                    "account='" + account + '\'' +
                    ", pwd='***'" +
                    ", sn='" + sn + '\'' +
                    '}';
        }
    }

    /**
     * Returns null for empty or malformed text, and otherwise uses the object parser below.
     */
    private LocaleData parse(String value){
        LocaleData data = null;
        if(!TextUtils.isEmpty(value)){
            try{
                JSONObject json = new JSONObject(value);
                if(json != null){
                    data = parse(json);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Missing keys become empty strings through optString, so a parsed record never holds null
     * fields.
     */
    private LocaleData parse(JSONObject value){
        LocaleData data = null;
        if(value != null){
            data = new LocaleData();
            data.setAccount(value.optString("account"));
            data.setPwd(value.optString("pwd"));
            data.setSn(value.optString("sn"));
        }
        return data;
    }

    /**
     * Returns null for a null record, and saveData skips null results. A put failure is only
     * logged, and the partly filled object is still returned.
     */
    private JSONObject localeData2JSON(LocaleData data){
        JSONObject json = null;
        if(data != null){
            json = new JSONObject();
            try {
                json.put("account",data.getAccount());
                json.put("pwd",data.getPwd());
                json.put("sn",data.getSn());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }
}
