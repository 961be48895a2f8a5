/*
 * Shows the installed version name and, when the user asks, fetches the latest version from the
 * server, offers an update dialog, downloads the package to external storage and opens the system
 * installer. Network work runs on plain background threads, and each result is sent as a Message
 * to MyHandler, which runs on the looper of the thread that ran onCreate and updates dialogs and
 * toasts there. The download thread writes fileLength and dowmloadFileLength, and the handler
 * reads them to drive the progress bar. The downloaded file is installed only if its package name
 * and signatures match this app.
 */
package com.pellarel.perfect.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellarel.freeip.R;
import com.pellarel.perfect.bean.VersionBean;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.pellarel.perfect.utils.FileUtil;
import com.pellarel.perfect.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 版本更新
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView version_back ;
	
	private ImageView versionView ;
	
	private TextView currVersion ;//当前版本
	
	private Button checkVersion ;
	
	
	/**
	 * Created once in iniToWedget and reused for every download. The update dialog's positive
	 * button shows it, and the handler dismisses it when a download finishes or fails.
	 */
	private ProgressDialog downLoadDialog ; //下载apk的进度条dialog
	/**
	 * Set from the response's content length before message 0 is sent, so the handler reads it as
	 * the progress bar maximum.
	 */
	private int fileLength ; //下载的apk的文件大小
	private MyHandler handler ;
	
	/**
	 * Message codes handled by MyHandler. They need to differ from each other and from the literal
	 * codes 0, 1 and 2 used for download progress.
	 */
	private static final int UPFAILED = 0X2DB ;//下载失败
	
	private static final int GETVERSION_ERROR = 0X1EDF ;
	private static final int GETVERSION_SUCC = 0X1EE0 ;
	private static final int VERSION_NOUP = 0X1EE1 ;//版本不需要更新
	
	/**
	 * Reset to 0 when each download starts and again after the installer is launched, so the bar
	 * restarts from zero.
	 */
	private int dowmloadFileLength = 0 ;//已下载的字节数
	
	/**
	 * Stays null if getVersion fails, and then a later update check reports an error.
	 */
	private String version = "" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_layout);
		iniToWedget() ;
		initListener() ;
		version = getVersion() ;
		versionView.setBackgroundResource(R.drawable.logo1);
		// A null version means the package lookup failed, so the label keeps its layout text.
		if(version != null){
			currVersion.setText(version);
		}else{
			ToastUtils.showToast(this, getResources().getString(R.string.versionFailed), Toast.LENGTH_SHORT);
		}
	}

	private void initListener() {
		version_back.setOnClickListener(this);
		checkVersion.setOnClickListener(this);
	}

	private void iniToWedget() {
		version_back = (ImageView) findViewById(R.id.version_back);
		checkVersion = (Button) findViewById(R.id.checkVersion);
		versionView = (ImageView) findViewById(R.id.versionView);
		currVersion = (TextView) findViewById(R.id.currVersion);
		// Looper.myLooper() here belongs to the thread running onCreate, so every handleMessage
		// call runs on that thread rather than on the worker threads that post to it.
		handler = new MyHandler(Looper.myLooper());
		downLoadDialog = new ProgressDialog(this) ;
		// Touching outside does not cancel the dialog, so it stays open until the handler
		// dismisses it.
		downLoadDialog.setCanceledOnTouchOutside(false);
		downLoadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downLoadDialog.setTitle(getResources().getString(R.string.uptitle));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_back:
			finish() ;
			break;
		case R.id.checkVersion:
			// This progress is closed by DismissPro in each of the three version-result cases of
			// MyHandler.
			showProgress() ;
			// The server request runs off the UI thread, and its outcome comes back through
			// handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkVersionFromServer() ;
				}
			}).start();
			break;
		}
	}
	
	private String getStringResouce(int id){
		return getResources().getString(id);
	}
	
	//比对version,serverV为服务器的版本号，locVersion为本机的版本号
	private boolean isneedUpdata(String locVersion, String serverV){
		System.out.println("local::"+locVersion);
		System.out.println("server:::"+serverV);
		// Compares the dot-separated numeric parts from left to right, treats a missing part as 0,
		// and lets the first differing part decide. For example, local 1.2 against server 1.10
		// gives 2 and 10 at index 1, so it returns true. Local 1.2 against 1.2.0 never differs, so
		// it returns false. A non-numeric part throws NumberFormatException, and a null locVersion
		// throws on split; checkVersionFromServer turns both into GETVERSION_ERROR.
		String[] localV = locVersion.split("\\.") , serverVersion = serverV.split("\\.") ;
		for(int i = 0 ; i < localV.length || i < serverVersion.length ; i++){
			int l = i < localV.length ? Integer.parseInt(localV[i]) : 0 , s = i < serverVersion.length ? Integer.parseInt(serverVersion[i]) : 0 ;
			if(s != l){
				return s > l ;
			}
		}
		return false ;
	}
	
	/**
	 * Called from MyHandler on a successful check, so it runs on the UI thread. The dialog cannot
	 * be cancelled, so the user has to pick a button.
	 */
	public void showUpdateDialog(final VersionBean vBean){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.uptip));  
		builder.setMessage(vBean.getUpdateLog()) ; 
		builder.setCancelable(false) ;
		builder.setPositiveButton(getStringResouce(R.string.positive), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//显示下载条
				downLoadDialog.show();
				// The download runs on its own thread and reports progress, failure and completion
				// through handler with codes 0, 1, 2 and UPFAILED.
				new Thread(new Runnable() {
					@Override
					public void run() {
						PfContext.application.getPreference("ip");
						File apkFile = null ;
						// This directory and file name must match the path rebuilt in MyHandler
						// case 2, which installs from it.
						File dir = FileUtil.getDir(Environment.getExternalStorageDirectory()+"/p2p/apk/");
						apkFile = new File(dir, "FreeIp.apk") ;
						// Any earlier download is removed so the new file starts empty.
						if(apkFile.exists()){
							apkFile.delete() ;
						}
						dowmloadFileLength = 0 ;
						OutputStream os = null ;
						ReadableByteChannel readChannel = null ;
						HttpURLConnection urlConn = null ;
						try {
							URL url = new URL(vBean.getDownloadLink());
							urlConn = (HttpURLConnection)url.openConnection() ;
							urlConn.setRequestMethod("GET");
							readChannel = Channels.newChannel(urlConn.getInputStream());
							os = new FileOutputStream(apkFile);
							// Assigned before message 0 is sent, so the handler sees this value
							// when it sets the bar maximum.
							fileLength = urlConn.getContentLength() ;
							// Each read fills at most 1024 bytes. Read returns -1 at end of
							// stream, which ends the loop.
							ByteBuffer buffer = ByteBuffer.allocate(1024) ;
							Message message = new Message() ;
							message.what = 0 ;
							handler.sendMessage(message) ;
							while(true){
								int len = readChannel.read(buffer) ;
								if(len <= 0 ){
									break ;
								}else{
									// Only the first len bytes of the backing array hold data.
									// clear() then resets the position so the next read fills from
									// index 0 again.
									byte[] trueArrary = new byte[len] ;
									byte[] array = buffer.array() ;
									System.arraycopy(array, 0, trueArrary, 0, len);
									buffer.clear() ;
									os.write(trueArrary, 0, len);
									// Written on this thread and read by MyHandler on the UI
									// thread.
									dowmloadFileLength +=len ;
									// One progress message is sent per chunk. For example, a
									// 10240-byte file gives ten updates if every read fills the
									// 1024-byte buffer.
									Message handlerMessage = new Message() ;
									handlerMessage.what = 1 ;
									handler.sendMessage(handlerMessage) ;
								}
							}
							os.flush();
							os.close() ;
							readChannel.close() ;
							// The file is checked only after it is fully written and closed. A
							// mismatch deletes it and reports UPFAILED instead of installing.
							if(!isSignedLikeThisApp(apkFile)){
								apkFile.delete() ;
								Message failMessage = new Message() ;
								failMessage.what = UPFAILED ;
								handler.sendMessage(failMessage) ;
								return ;
							}
							Message finishMessage = new Message() ;
							finishMessage.what = 2 ;
							handler.sendMessage(finishMessage) ;
							
						} catch (Exception e) {
							Message message = new Message() ;
							message.what = UPFAILED ;
							handler.sendMessage(message) ;
							e.printStackTrace();
						} finally {
							// Closes the streams again in case an exception skipped the closes
							// above, then disconnects.
							try {
								if (os != null) os.close() ;
								if (readChannel != null) readChannel.close() ;
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (urlConn != null) urlConn.disconnect() ;
						}
						
					}
				}).start();
			}
		});
		builder.setNegativeButton(getStringResouce(R.string.negative), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss() ;
			}
		}) ;
		builder.show() ;
	}
	
	/**
	 * All UI changes for this screen run here on the looper given in iniToWedget. Codes 0, 1 and 2
	 * come from the download thread, and the others come from the version check.
	 */
	class MyHandler extends Handler{

		private MyHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				downLoadDialog.setMax(fileLength) ;
				break;
			case 1:
				downLoadDialog.setProgress(dowmloadFileLength) ;
				break ;
			case 2://安装
				{
					dowmloadFileLength = 0 ;
					downLoadDialog.dismiss() ;
					String filePath = Environment.getExternalStorageDirectory()+"/p2p/apk/FreeIp.apk" ;
					File apk_file = new File(filePath) ;
					Intent intent = new Intent();
					// FLAG_ACTIVITY_NEW_TASK starts the installer as a separate task. The data is
					// a file URI typed as an Android package archive.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apk_file), "application/vnd.android.package-archive");
					VersionActivity.this.startActivity(intent);
				}
				break ;
			case UPFAILED:
				downLoadDialog.dismiss() ;
				ToastUtils.showToast(VersionActivity.this, getResources().getString(R.string.upfailed), Toast.LENGTH_SHORT);
				break ;
			case GETVERSION_ERROR:
				DismissPro() ;
				ToastUtils.showToast(VersionActivity.this, getStringResouce(R.string.versionFailed), Toast.LENGTH_SHORT);
				break ;
			case GETVERSION_SUCC:
				DismissPro() ;
				// msg.obj carries the VersionBean set in checkVersionFromServer.
				VersionBean vBean = (VersionBean) msg.obj ;
				showUpdateDialog(vBean) ;
				break ;
			case VERSION_NOUP:
				DismissPro() ;
				ToastUtils.showToast(VersionActivity.this, getStringResouce(R.string.nowLastVersion), Toast.LENGTH_SHORT);
				break ;
			}
		}
	}
	
	//通过接口获取版本信息
	private void checkVersionFromServer(){
		
		final Map<String, String> params = new HashMap<String, String>() ;
		// Posts an empty parameter map to the version URL. A reply with code 0 is parsed into a
		// VersionBean and compared with the installed version. Any other code, a parse failure or
		// a transport error becomes GETVERSION_ERROR.
		HttpInferaceFactory.getPostResponse(PfContext.actiongetServerVersionUrl, params , new HttpInferaceFactory.postCallBack() {
			@Override
			public void responseSuccess(String response) {
				try {
					JSONObject jobject = new JSONObject(response) ;
					int code = jobject.getInt("code") ;
					if(code == 0){
						JSONObject dataObject = jobject.getJSONObject("data") ;
						VersionBean versionBean = VersionBean.paseVersion(dataObject) ;
						//拿到服务器的版本信息,首先要比对版本，如果是新版本就去下载最新版本。
						boolean isOK = isneedUpdata(version , versionBean.getVersionName()) ;
						if(isOK){
							//如果服务器上的版本比较新，需要更新本地版本
							Message m = new Message() ;
							m.what = GETVERSION_SUCC ;
							m.obj = versionBean ;
							handler.sendMessage(m) ;
						}else{
							Message m = new Message() ;
							m.what = VERSION_NOUP ;
							handler.sendMessage(m) ;
						}
					}else{
						Message m = new Message() ;
						m.what = GETVERSION_ERROR ;
						handler.sendMessage(m) ;
					}
				} catch (Exception e) {
					Message m = new Message() ;
					m.what = GETVERSION_ERROR ;
					handler.sendMessage(m) ;
					e.printStackTrace();
				}
			}
			
			@Override
			public void responseError(int errorCode) {
				Message m = new Message() ;
				m.what = GETVERSION_ERROR ;
				handler.sendMessage(m) ;
			}
		}) ;
		
	}
	
	//下载的apk必须与本应用包名相同且签名一致
	private boolean isSignedLikeThisApp(File apkFile){
		// Accepts the archive only if it can be read, both sides have at least one signature, its
		// package name equals this app's, and the two signature sets are equal. Comparing sets
		// ignores signature order. Any exception returns false.
		try {
			PackageManager pm = getPackageManager() ;
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES) ;
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES) ;
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0){
				return false ;
			}
			if(!getPackageName().equals(archive.packageName)){
				return false ;
			}
			return new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures))) ;
		} catch (Exception e) {
			e.printStackTrace();
			return false ;
		}
	}
	
	/**
	 * Returns the installed versionName, or null if the lookup throws; onCreate shows a toast in
	 * that case.
	 */
	public String getVersion() {
		String versionName = null ;
		try {
			PackageManager pm = getPackageManager() ;//上下文获取包管理类
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0) ;//获取包信息
			versionName = pi.versionName ;//版本名称
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName ;
	}
	
}
