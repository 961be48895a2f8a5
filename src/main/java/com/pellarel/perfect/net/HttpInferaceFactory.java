/*
 * Builds and sends the app's POST requests and resolves host names. getPostResponse wraps a
 * parameter map into a JSON envelope through getPostNameParma, with a millisecond request number
 * and a fixed liveTime. It sends a cookie that carries the language code from getSystemLanguage
 * and the stored session id. It reports the outcome through postCallBack instead of returning it.
 * getInetAddress resolves a host on a background thread and stores the result in the "p2pIp"
 * preference, while GetInetAddress resolves on the caller's thread and returns the text.
 */
package com.pellarel.perfect.net;

import com.pellarel.perfect.context.PfContext;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpInferaceFactory{

	
	/**
	 * Receives the outcome of getPostResponse: the whole response body on HTTP 200, or
	 * PfContext.SERVER_ERROR on any other status or on an exception.
	 */
	public interface postCallBack {
		void responseSuccess(String response);
		void responseError(int errorCode);
	}
	 /**
     * 功能 : 转换参数封装参数
     */
    public static String getPostNameParma(Map<String, String> params) {
        // Example: {"a":"1"} puts the bare value "1" under param, {"a":"1","b":"2"} puts a nested
        // object with both pairs under param, and a null or empty map puts "" there; if building
        // the JSON throws, the method returns "".
        try {
			JSONObject job1 = new JSONObject();
			job1.put("requestNo", System.currentTimeMillis()+"");
			job1.put("liveTime", "30");

			if (params == null) {
				job1.put("param", "");
				return job1.toString();
			} else {
				boolean isSingle = false;
				String key;
				Set<Map.Entry<String, String>> set = params.entrySet();
				Iterator<Map.Entry<String, String>> it = set.iterator();
				if (it.hasNext()) {
					JSONObject job2 = new JSONObject();
					while (it.hasNext()) {
						Map.Entry<String, String> entry = it.next();
						key = entry.getKey();
						job2.put(key, entry.getValue());
						// A single parameter is sent as its bare value
						if (set.size() == 1) {
							isSingle = true;
							job1.put("param", entry.getValue());
						}
					}
					// With one entry, param already holds the bare value, so job2 is not used.
					if (isSingle) {
						return job1.toString();
					} else {
						job1.put("param", job2);
						return job1.toString();
					}
				} else {
					job1.put("param", "");
					return job1.toString();
				}
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
        return "";
    }
	
	/**
	 * The lookup runs on a new thread because resolving a name blocks; if it fails, the domain
	 * text itself is saved in its place, so the preference is written on both paths.
	 */
	public static void getInetAddress(final String domain){
    	new Thread(new Runnable() {
			@Override
			public void run() {
				String ip = null;
		    	try {
					ip = InetAddress.getByName(domain).getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					ip=domain;
				}
				PfContext.application.savePreference("p2pIp", ip);
			}
		}).start();
    }
	
    
    /**
     * 功能 : 获得系统当前的语言
     */
    public static String getSystemLanguage() {
        // Maps the default locale's language code to the code the server expects, e.g. "zh"
        // becomes "cn" and "ru" becomes "py", while any code not listed falls back to "en".
        String strLanguage = Locale.getDefault().getLanguage();
        System.out.println("language=====lan===" + strLanguage);

        if (strLanguage.equals("zh")) {
            strLanguage = "cn";
        } else if (strLanguage.equals("ru")) {
            strLanguage = "py";
        } else if (strLanguage.equals("por")) {
            strLanguage = "por";
        } else if (strLanguage.equals("en")) {
            strLanguage = "en";
        } else if (strLanguage.equals("es")) {
            strLanguage = "es";
        } else {
            strLanguage = "en";
        }
        return strLanguage;
    }
    
    /**
     * Blocks the calling thread for the whole exchange, so callers must not run it on a thread
     * that has to stay responsive.
     */
    public static void getPostResponse(final String url, Map<String, String> params,final postCallBack callBack) {
        System.out.println("post Url ==" + url);
        try {
            URL serverUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();

            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Charset", "UTF-8");

            connection.setRequestProperty("Cookie", "language=" + getSystemLanguage() + ";PHPSESSID=" + PfContext.application.getPreference("cookie") );
          
            // The cookie request itself is sent without a session id
            if(url.equals(PfContext.actionGetCookieUrl)){
            	 connection.setRequestProperty("Cookie", "language=" + getSystemLanguage());
            }else{
                connection.setRequestProperty("Cookie", "language=" + getSystemLanguage() + ";PHPSESSID="+ PfContext.application.getPreference("cookie"));
            }

            // The body is the JSON envelope text from getPostNameParma, encoded with the platform
            // default charset.
            String requestparam = getPostNameParma(params);
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(requestparam.getBytes());

            // Only status 200 counts as success; any other code, such as 404 or 500, is reported
            // as PfContext.SERVER_ERROR.
            if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
                BufferedReader buffReader = null;
                String strReadLine = "";
                StringBuffer strResponse = new StringBuffer();

                buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));

                // readLine strips line breaks, so a multi-line body reaches the callback joined
                // with no separators.
                while ((strReadLine = buffReader.readLine()) != null) {
                    strResponse.append(strReadLine);
                }
                buffReader.close();
                callBack.responseSuccess(strResponse.toString());
            } else {
                System.out.println("httpResponse =======url=response ==error ");
                callBack.responseError(PfContext.SERVER_ERROR);
            }

        } catch (Exception e) {
            // A malformed URL, a connect failure and a read failure all reach the callback as the
            // same error code as a non-200 status.
            System.out.println("httpResponse =======url=response ==Exception error:::" + e.getMessage());
            callBack.responseError(PfContext.SERVER_ERROR);

            e.printStackTrace();
        }
    }
    
    
    
    /**
     * Resolves on the caller's thread and returns the address text, or "" when the host cannot be
     * resolved; unlike getInetAddress it stores nothing.
     */
    public static  String GetInetAddress(String host)  
    {  
         String IPAddress = "";  
        InetAddress address = null;  
         try {  
                 address = java.net.InetAddress.getByName(host);  
                 IPAddress = address.getHostAddress();  
                } catch (UnknownHostException e){  
              e.printStackTrace();  
           }  
        return IPAddress;  
    }  

}
