/*
 * Screen that edits one stored RTSP device. onCreate takes the device object that was put in the
 * application's business data under "editDevice", highlights its type tab and fills the form.
 * onClick checks the port, the IP and the channel in that order, copies the form back into the
 * same object, saves it with DAO.updateDevice and closes. Fields written before a later check
 * fails stay changed on the in-memory object, but nothing is saved.
 */
package com.pellarel.perfect.rtsp;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.RtspDeviceInfo;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.dao.DAO;
import com.pellarel.perfect.utils.ToastUtils;

public class EditDeviceActivity extends BaseActivity implements View.OnClickListener{
	
	

	private EditText rtspDeviceName;  
	private EditText rtspUser;  
	private EditText rtspIp;  
	private EditText rtspPort;  
	private EditText rtspUserPwd;  
	private EditText inputChann;
	
	private Button infoSubmit;  
	private ImageView rtspAddBack;
	private RtspDeviceInfo device;
	private TextView rtspTitle;
	private DAO dao;
	private View ipcbottom;
	private View dvrBottom;
	private View nvrBottom;
	/**
	 * Selected type tab: 1 for IPC, 2 for DVR, 3 for NVR; it stays 0 when the stored type matches
	 * none of them.
	 */
	private int currentSel = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rtsp_add_device_activity);

		// The widgets must be bound before the device is shown, because the branches below write
		// to them.
		initWedget();
		initToListener();
		device = (RtspDeviceInfo) PfContext.application.getBusinessDate("editDevice");
		
		
		rtspTitle.setText(getResources().getString(R.string.rtspTitle));
		// A type other than these three leaves both the tabs and the channel field unchanged.
		if(device.getDeviceType().equals("IPC")){
			currentSel = 1;
			setDeviceSel(currentSel);
			channelChangeed(device.getDeviceChannels());
		}else if(device.getDeviceType().equals("DVR")){
			currentSel = 2;
			setDeviceSel(currentSel);
			channelChangeed(device.getDeviceChannels());
		}else if(device.getDeviceType().equals("NVR")){
			currentSel = 3;
			setDeviceSel(currentSel);
			channelChangeed(device.getDeviceChannels());
		}
		rtspDeviceName.setText(device.getDeviceName());
		rtspIp.setText(device.getDeviceIp());
		rtspPort.setText(device.getDevicePort()+"");
		rtspUser.setText(device.getUserName());
		rtspUserPwd.setText(device.getUserPwd());
	}

	/**
	 * For 2 and 3 it also resets the IPC tab to a plain grey; the other tabs are never reset here.
	 */
	private void setDeviceSel(int sel) {
		if(sel ==1){
			ipcbottom.setBackgroundResource(R.drawable.bg_top);
		}else if(sel == 2){
			ipcbottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
			dvrBottom.setBackgroundResource(R.drawable.bg_top);
		}else if(sel == 3){
			ipcbottom.setBackgroundColor(Color.parseColor("#F7F7F7"));
			nvrBottom.setBackgroundResource(R.drawable.bg_top);
		}
	}

	private void channelChangeed(int channel){
		inputChann.setText(channel+"");
	}
	
	private void initToListener() {
		rtspAddBack.setOnClickListener(this);
		infoSubmit.setOnClickListener(this);
	}

	private void initWedget() {	
		System.out.println("2222222222222222");
		rtspDeviceName = (EditText)findViewById(R.id.rtspName);
		rtspIp = (EditText)findViewById(R.id.rtspIp);
		rtspPort = (EditText)findViewById(R.id.rtspPort);
		rtspUser = (EditText)findViewById(R.id.rtspUser);
		rtspUserPwd = (EditText)findViewById(R.id.rtspUserPwd);

		infoSubmit = (Button)findViewById(R.id.rtspSave);
		rtspAddBack = (ImageView)findViewById(R.id.rtsp_add_back);
		
		rtspTitle = (TextView) findViewById(R.id.rtspTitle);
		System.out.println("4444444444444444444444");
		// The DAO is built with this activity as its argument and is used only when saving.
		dao = new DAO(EditDeviceActivity.this);
		
		inputChann = (EditText) findViewById(R.id.channInput);
		ipcbottom = findViewById(R.id.ipcBottom);
		dvrBottom = findViewById(R.id.dvrBottom);
		nvrBottom = findViewById(R.id.nvrBottom);
	}


	


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rtsp_add_back:
			finish();
			break;
		// Each failed check shows a toast and breaks out of the switch, so the device is not saved
		// and the screen stays open.
		case R.id.rtspSave:
			if(rtspPort.getText().toString().trim().equals("")){
				ToastUtils.showToast(EditDeviceActivity.this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
				break;
			}
			// A non-numeric port such as "80a" is rejected in the same way as an empty one.
			try {
				device.setDevicePort(Integer.parseInt(rtspPort.getText().toString().trim()));
			} catch (NumberFormatException e) {
				ToastUtils.showToast(EditDeviceActivity.this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
				break;
			}
			
			if(rtspIp.getText().toString().trim().equals("")){
				ToastUtils.showToast(EditDeviceActivity.this, getResources().getString(R.string.rtspInputError), Toast.LENGTH_SHORT);
				break;
			}
			device.setDeviceIp(rtspIp.getText().toString().trim());
			
			// Empty input and a literal "0" are rejected here; other bad text such as "abc"
			// becomes 0 in the catch below and then fails the range check.
			if(inputChann.getText().toString().trim().equals("")||inputChann.getText().toString().trim().equals("0")){
				ToastUtils.showToast(EditDeviceActivity.this, getResources().getString(R.string.rtspChann), Toast.LENGTH_SHORT);
				break;
			}
			int chann;
			try {
				chann = Integer.parseInt(inputChann.getText().toString().trim());
			} catch (NumberFormatException e) {
				chann = 0;
			}
			// The channel count must be within 1 to 64, e.g. "64" passes and "65" is rejected.
			if(chann>64||chann<1){
				ToastUtils.showToast(EditDeviceActivity.this, getResources().getString(R.string.rtspChann), Toast.LENGTH_SHORT);
				break;
			}
			
			// Name, user and password are not checked, so empty values are saved as they are.
			device.setDeviceName(rtspDeviceName.getText().toString().trim());
			device.setUserName(rtspUser.getText().toString().trim());
			device.setUserPwd(rtspUserPwd.getText().toString().trim());
			device.setDeviceChannels(Integer.parseInt(inputChann.getText().toString().trim()));
			dao.updateDevice(device);
			ToastUtils.showToast(EditDeviceActivity.this, getResources().getString(R.string.updateSuccess), Toast.LENGTH_SHORT);

			// The screen closes only after a successful save.
			finish();
			break;

		default:
			break;
		}
	}

}
