/*
 * Screen for entering a device ID of 13 characters plus a username and password, then handing them
 * to AddDeviceEditActivity. An ID from the "capture" extra is cut to its last 13 characters and
 * locked. Otherwise the user types the ID, and the submit button shows only while its length is
 * exactly 13. A one-shot timer toggles the soft keyboard after one second.
 */
package com.pellarel.perfect.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView addBack;
    private Button addSubmit;
    private EditText deviceId,deviceUser,devicePassword;

    private TextView addTitle;
    private LinearLayout tipRow;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.adddevice_layout_activity);
        initWedget();
        initToListener();

        // Longer than 12 characters keeps the last 13; for example, a 15-character value uses
        // substring(2, 15). A shorter value shows a length toast and falls back to manual entry,
        // and a missing extra goes straight to manual entry.
        String captureId = getIntent().getStringExtra("capture");
        if (captureId != null && captureId.length() > 12) {
            String realDeviceId;
            if (captureId.length() == 13) {
                realDeviceId = captureId;
            } else {
                realDeviceId = captureId
                        .substring(captureId.length() - 13, captureId.length());
            }
            // Set before the TextWatcher is added, so the watcher does not react to the scanned
            // value.
            deviceId.setText(realDeviceId);
            // Locks the scanned ID against editing and shows submit at once.
            deviceId.setEnabled(false);
            addTitle.setText(getStringResouce(R.string.scannerResult));
            addSubmit.setVisibility(View.VISIBLE);
        } else if (captureId != null && captureId.length() < 13) {
            ToastUtils.showToast(this, getStringResouce(R.string.lengthError), Toast.LENGTH_SHORT);
            addTitle.setText(getStringResouce(R.string.serinput));
        } else {
            addTitle.setText(getStringResouce(R.string.serinput));
        }
        deviceId.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the length is checked here, not the characters.
                if (s.toString().length() == 13) {
                    addSubmit.setVisibility(View.VISIBLE);
                } else {
                    // Any other length hides both the tip row and the submit button.
                    if (tipRow.isShown()) {
                        tipRow.setVisibility(View.GONE);
                    }
                    if (addSubmit.isShown()) {
                        addSubmit.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // TimerTask runs on the timer's background thread after 1000 ms and cancels the timer
        // after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // A show flag of 0 with HIDE_NOT_ALWAYS toggles the keyboard's current state
                // rather than forcing it open.
                inputMethodMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 1000);
    }

    /**
     * 设置监听
     */
    private void initToListener() {
        addBack.setOnClickListener(this);
        addSubmit.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initWedget() {
        addBack = (ImageView) findViewById(R.id.add_back);
        deviceId = (EditText) findViewById(R.id.device_Id);
        addSubmit = (Button) findViewById(R.id.addAction);
        addTitle = (TextView) findViewById(R.id.addTitle);
        tipRow = (LinearLayout) findViewById(R.id.tip_row);
        // Limits typed input to the number keyboard; text set from code is not restricted by this.
        deviceId.setInputType(InputType.TYPE_CLASS_NUMBER);

        deviceUser = (EditText) findViewById(R.id.device_user);
        devicePassword = (EditText) findViewById(R.id.device_password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_back: {
                super.finish();
                break;
            }

            case R.id.addAction: {
                // The ID is not rechecked here; submit is visible only after a scan or once the
                // watcher sees 13 characters.
                String device = deviceId.getText().toString().trim();
                String deviceVerify = deviceUser.getText().toString().trim();
                String dPassword = devicePassword.getText().toString().trim();
                // Username and password must be non-empty after trimming; otherwise a toast is
                // shown and the screen stays.
                if(deviceVerify.equals("")||dPassword.equals("")){
                    ToastUtils.showToast(this,getStringResouce(R.string.sn_input_error), Toast.LENGTH_SHORT);
                    return;
                }
                Intent i = new Intent(this,AddDeviceEditActivity.class);
                i.putExtra("deviceid",device);
                i.putExtra("device_username",deviceVerify);
                i.putExtra("device_password",dPassword);
                startActivity(i);
                // Closing this screen means Back from the edit screen does not return here.
                finish();
                break;
            }
        }
    }

    private String getStringResouce(int id) {
        return getResources().getString(id);
    }

}
