/*
 * Splash screen. It shows progress and, on a worker thread, posts an empty form to the cookie URL.
 * After a success reply it runs the native player's class init. MainActivity opens only if the
 * reply code is 0 (the cookie is then saved to preferences) and the init returns 0. Any other
 * outcome, including a transport error, shows a non-cancelable alert whose only button exits the
 * process.
 */
package com.pellarel.perfect.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pellarel.freeip.R;
import com.pellarel.perfect.context.BaseActivity;
import com.pellarel.perfect.context.PfContext;
import com.pellarel.perfect.net.HttpInferaceFactory;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LodingActivity extends BaseActivity
{

    private static final int GO_LOGIN_PAGE = 1;
    private static final int NET_WORK_NOT_AVLIABLE = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loding_activity_layout);
        showProgress();
        new Thread(new Runnable(){
            @Override
            public void run()
            {
                getCookieFromServer();
            }
            
        }).start();
    }

    private void getCookieFromServer()
    {
        Map<String,String> param=new HashMap<String,String>();
        HttpInferaceFactory.getPostResponse(PfContext.actionGetCookieUrl, param, new HttpInferaceFactory.postCallBack(){

            @Override
            public void responseSuccess(String response)
            {
                /**
                 * 初始化需要的函数
                 */
                int clazzInit = NativeMediaPlayer.JniInitClassToJni();
                
                // Because && short-circuits, the cookie is parsed and saved first; the init result
                // matters only after that succeeds.
                if (getCookieFromResult(response) && clazzInit == 0)
                {
                	Message m = handler.obtainMessage();
                    m.what = GO_LOGIN_PAGE;
                    handler.sendMessage(m);
                } else
                {
                	Message m = handler.obtainMessage();
                	m.what = NET_WORK_NOT_AVLIABLE;
                	handler.sendMessage(m);
                }
            }

            @Override
            public void responseError(int errorCode)
            {
                Message m = handler.obtainMessage();
                m.what = NET_WORK_NOT_AVLIABLE;
                handler.sendMessage(m);
            }
            
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field is set
     * during construction on the main thread, so messages from the worker thread are handled on
     * the UI thread. It also exists before onCreate starts the worker.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case GO_LOGIN_PAGE:
                // This is the counterpart of the showProgress() call in onCreate.
                LodingActivity.this.DismissPro();
                Intent i = new Intent(LodingActivity.this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            case NET_WORK_NOT_AVLIABLE:
            	if (isFinishing()) break; // the user has left the splash; its window is gone
            	AlertDialog.Builder alert = new AlertDialog.Builder(LodingActivity.this);
    			alert.setTitle(getResources().getString(R.string.app_name));
    			alert.setMessage(getStringResouce(R.string.outSystem));
    			// Back cannot dismiss the alert; its positive button ends the process with
    			// System.exit(0).
    			alert.setCancelable(false);
    			alert.setPositiveButton(getStringResouce(R.string.positive), new DialogInterface.OnClickListener(){

    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					dialog.dismiss();
    					System.exit(0);
    				}
    				
    			});
    			alert.show();
            	break;
            }
        }

    };


    /**
     * Returns true only when code is 0 and a data string is present. Malformed JSON or a missing
     * key is printed and gives false, and the cookie preference is then left unwritten.
     */
    private boolean getCookieFromResult(String jsonString)
    {
        String cookie = "";
        JSONObject jobject;
        boolean z = false;
        try
        {
            jobject = new JSONObject(jsonString);
            int code = jobject.getInt("code");
            if (code == 0)
            {
                cookie = jobject.getString("data");
                PfContext.application.savePreference("cookie", cookie);
                z = true;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return z;
    }
    
    /**
     * Short helper that resolves a string resource for the alert text.
     */
    private String getStringResouce(int id){
    	return getResources().getString(id);
    }
}
