/*
 * Wraps the app's calls to one HTTP servlet. Each public method builds a form-encoded POST whose
 * "action" field names the server operation, sends it through a fresh client from getHttpClient,
 * and hands back the response body as a String without parsing it. The methods that write the
 * static responseMsg report a non-200 status or an exception as the text "Server is not
 * reachable!". The ranking, friend, fans and activity methods keep a local result and return an
 * empty string instead. Every call is synchronous and can block for up to the configured timeouts,
 * so callers must tell a real body apart from the failure value.
 */
package com.veltedor.lib.network;

import android.content.Context;

import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.util.XrzUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Holds only static members, so callers use it without an instance; the only mutable state the
 * methods share is responseMsg.
 */
public class XrzServer {
    
    /**
     * Applied through setConnectionTimeout in getHttpClient: 15 * 1000 = 15000 ms are allowed for
     * opening the connection before execute throws.
     */
    private static final int REQUEST_TIMEOUT = 15 * 1000;// 设置请求超时15秒钟
    /**
     * Applied through setSoTimeout, it bounds each wait for incoming data, not the whole exchange.
     * A body that arrives in pieces with gaps under 15000 ms can therefore take longer than 15
     * seconds in total.
     */
    private static final int SO_TIMEOUT = 15 * 1000; // 设置等待数据超时15秒钟
    /**
     * Written by Regist, loginServer, userDetailServer, commitServer, ForgetPasswordServer and
     * commitDeviceInforServer. Each of them assigns it on the success, non-200 and exception paths
     * before returning it, so it holds whatever the most recent of those calls wrote.
     */
    static String responseMsg = "";

    /**
     * Every request method in this class posts to this URL, so changing it moves all of them at
     * once.
     */
    public static String ServletpathServlet = "https://app-server.example:8585/IseeServer/ManagerServlet";
    public static String Servletpath = "https://app-server.example:8585/IseeServer";

    /**
     * Registers an account by posting action=regist with the credentials, the app version and an
     * OS label. It returns the server body on HTTP 200 and "Server is not reachable!" otherwise.
     * The context is used only for the XrzUtils lookups.
     */
    @SuppressWarnings("deprecation")
    public static String Regist(Context context, String user, String password) {
        // 创建httppost
        HttpPost httppost = new HttpPost(ServletpathServlet);
        // 创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // Because all methods share one URL, this field is what names the operation; the remaining
        // pairs are the arguments for that operation.
        formparams.add(new BasicNameValuePair("action", "regist"));
        formparams.add(new BasicNameValuePair("user", user));
        formparams.add(new BasicNameValuePair("password", password));
        
        String sAPPVersion = XrzUtils.getAppVersion(context);
        // Builds the OS label by appending the SDK level to "Android"; if the helper returns 19,
        // the label is "Android19".
        String sOSVersion = "Android"+XrzUtils.getAndroidSDKVersion();
        XrzUtils.getIPAddress(context);
        
        
        formparams.add(new BasicNameValuePair("appversion",sAPPVersion));
        formparams.add(new BasicNameValuePair("osversion",sOSVersion));
        try {
            UrlEncodedFormEntity uefEntity;
            // UTF-8 form encoding percent-escapes non-ASCII input, such as a user name in Chinese
            // characters. An UnsupportedEncodingException from this constructor lands in the catch
            // below and becomes the failure text.
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");

            httppost.setEntity(uefEntity);

            // Each call gets its own client carrying the two 15-second limits from getHttpClient.
            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);

            // Only status 200 counts as success. Any other code, such as 404 or 500, discards the
            // body and reports the same text as a network failure.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                // EntityUtils.toString reads the whole body into memory. It decodes it with the
                // charset named in the response Content-Type, or the library default when none is
                // given.
                responseMsg = EntityUtils.toString(entity);

            } else {
                responseMsg = "Server is not reachable!";
            }
        } catch (Exception e) {
            // Catches every exception from encoding, connecting, timing out or reading, so callers
            // never see an exception, only the failure text.
            e.printStackTrace();
            responseMsg = "Server is not reachable!";
        }
        return responseMsg;
    }
    
    /**
     * Builds a DefaultHttpClient with REQUEST_TIMEOUT for connecting and SO_TIMEOUT for reads.
     * This is the only place those constants are applied, and every request method calls it once
     * per request.
     */
    public static HttpClient getHttpClient() {
        // 设置请求参数
		HttpParams httpParameters = new BasicHttpParams();
		// 设置连接超时时间
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				REQUEST_TIMEOUT);
		// 设置读数据超时时间
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		// 定义一个http客户端
		return new DefaultHttpClient(httpParameters);
	}
    
    /**
     * Posts action=login with the login name, password and address. It returns the body on HTTP
     * 200 and the shared failure text on any other status or exception.
     */
    @SuppressWarnings("deprecation")
    public static String loginServer(String loginusername, String loginpassword, String sNickname, String sBirthday, 
            String sSex, String sHeight, String sWeight, String sEmail, String sTelephone, String sAddress) {
        //创建httppost
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();   
        formparams.add(new BasicNameValuePair("action", "login"));
        // The login action names its fields loginusername and loginpassword, while Regist sends
        // user and password, so each action keeps its own field names.
        formparams.add(new BasicNameValuePair("loginusername", loginusername));
        formparams.add(new BasicNameValuePair("loginpassword", loginpassword));
        formparams.add(new BasicNameValuePair("address", sAddress));

        try {
            UrlEncodedFormEntity uefEntity; 
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        

            httppost.setEntity(uefEntity);

            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                responseMsg = EntityUtils.toString(entity);

            } else {
                responseMsg = "Server is not reachable!";
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseMsg = "Server is not reachable!";
        }
        return responseMsg;
    }
    
    /**
     * Fetches one user's details by name through action=user-detail. A failure yields the shared
     * failure text rather than an empty string, so callers must compare against that string before
     * parsing.
     */
    @SuppressWarnings("deprecation")
    public static String userDetailServer(String sUser) {
        // 创建httppost
        HttpPost httppost = new HttpPost(ServletpathServlet);
        // 创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "user-detail"));
        formparams.add(new BasicNameValuePair("user", sUser));

        try {
            UrlEncodedFormEntity uefEntity;
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");

            httppost.setEntity(uefEntity);

            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                responseMsg = EntityUtils.toString(entity);

            } else {
                responseMsg = "Server is not reachable!";
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseMsg = "Server is not reachable!";
        }
        return responseMsg;
    }
    
    /**
     * Uploads the profile with action=commit: credentials first, then personal fields, then the
     * activity settings. Each argument maps to one form field in the order added. The field names,
     * such as targetcaloris, are what the request carries, so renaming one changes what the server
     * receives.
     */
    @SuppressWarnings("deprecation")
    public static String commitServer(String loginusername, String loginpassword, String sNickname, String sBirthday, 
            String sSex, String sHeight, String sWeight, String sEmail, String sTelephone, String sAddress,
            String sKilometer, String sStepLength, String sTargetCaloris, String sBaiduUserImage) {
        //创建httppost
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "commit"));
        formparams.add(new BasicNameValuePair("loginusername", loginusername));
        formparams.add(new BasicNameValuePair("loginpassword", loginpassword));
        formparams.add(new BasicNameValuePair("nickname", sNickname));
        formparams.add(new BasicNameValuePair("birthday", sBirthday));
        formparams.add(new BasicNameValuePair("sex", sSex));
        formparams.add(new BasicNameValuePair("height", sHeight));
        formparams.add(new BasicNameValuePair("weight", sWeight));
        formparams.add(new BasicNameValuePair("email", sEmail));
        formparams.add(new BasicNameValuePair("telephone", sTelephone));
        formparams.add(new BasicNameValuePair("address", sAddress));  

        // This second group sends distance, step length, calorie target and image fields in the
        // same request as the profile.
        formparams.add(new BasicNameValuePair("kilometer", sKilometer));  
        formparams.add(new BasicNameValuePair("steplength", sStepLength));  
        formparams.add(new BasicNameValuePair("targetcaloris", sTargetCaloris));  
        formparams.add(new BasicNameValuePair("baiduuserimage", sBaiduUserImage)); 
        
        try {
            UrlEncodedFormEntity uefEntity; 

            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        

            httppost.setEntity(uefEntity);

            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                responseMsg = EntityUtils.toString(entity);

            } else {
                responseMsg = "Server is not reachable!";
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseMsg = "Server is not reachable!";
        }
        return responseMsg;
    }
    
    /**
     * Sends action=forgetpassword with the login name and email. This method only relays the
     * server body on HTTP 200, or the failure text otherwise.
     */
    @SuppressWarnings("deprecation")
    public static String ForgetPasswordServer(String loginusername, String sEmail) {
        //创建httppost
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "forgetpassword"));
        formparams.add(new BasicNameValuePair("loginusername", loginusername));
        formparams.add(new BasicNameValuePair("email", sEmail));

        try {
            UrlEncodedFormEntity uefEntity; 

            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        

            httppost.setEntity(uefEntity);

            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                responseMsg = EntityUtils.toString(entity);

            } else {
                responseMsg = "Server is not reachable!";
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseMsg = "Server is not reachable!";
        }
        return responseMsg;
    }
    
    /**
     * Unlike the methods above, the action value comes from the caller, so this one method can
     * send any action that needs only a login name. The result goes into a local rather than
     * responseMsg, and failures yield an empty string.
     */
    @SuppressWarnings("deprecation")
    public static String RankingServer(String Action, String loginusername) {
        //创建httppost
        String sResponse = "";
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", Action));
        formparams.add(new BasicNameValuePair("loginusername", loginusername));

        try {
            UrlEncodedFormEntity uefEntity; 
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        
            httppost.setEntity(uefEntity);
            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            // Logs the status code to standard output for every response, before the success
            // check.
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======"+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                sResponse = EntityUtils.toString(entity);
            } else {
                // A non-200 status leaves the result as "", so an empty body and a failed request
                // both reach the caller as an empty string.
                sResponse = "";
            }
            
        } catch (Exception e) {
            // Nothing in this catch assigns sResponse, so after an exception the method returns
            // its initial "".
            e.printStackTrace();
            
        }
        return sResponse;
    }
    
    /**
     * Posts action=friend for one login name, using the same local-result pattern as
     * RankingServer: it returns the raw body on 200 and "" on any failure.
     */
    @SuppressWarnings("deprecation")
    public static String FriendServer(String sLoginName) {
        //创建httppost
        String sResponse = "";
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "friend"));
        formparams.add(new BasicNameValuePair("loginusername", sLoginName));

        try {
            UrlEncodedFormEntity uefEntity; 
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        
            httppost.setEntity(uefEntity);
            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======"+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                sResponse = EntityUtils.toString(entity);
            } else {
                sResponse = "";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return sResponse;
    }
    
    /**
     * Sends action=friend-add pairing the given login name with friendname. It has the same shape
     * as FriendCommitServer, which differs only in the action value.
     */
    @SuppressWarnings("deprecation")
    public static String FriendAddServer(String sLoginName, String sFriend) {
        //创建httppost
        String sResponse = "";
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "friend-add"));
        formparams.add(new BasicNameValuePair("loginusername", sLoginName));
        formparams.add(new BasicNameValuePair("friendname", sFriend));

        try {
            UrlEncodedFormEntity uefEntity; 
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        
            httppost.setEntity(uefEntity);
            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======"+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                sResponse = EntityUtils.toString(entity);
            } else {
                sResponse = "";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return sResponse;
    }
    
    @SuppressWarnings("deprecation")
    public static String FriendCommitServer(String sLoginName, String sFriend) {
        //创建httppost
        String sResponse = "";
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        // Only this action string differs from FriendAddServer; both send loginusername and
        // friendname and both return "" on failure.
        formparams.add(new BasicNameValuePair("action", "friend-commit"));
        formparams.add(new BasicNameValuePair("loginusername", sLoginName));
        formparams.add(new BasicNameValuePair("friendname", sFriend));

        try {
            UrlEncodedFormEntity uefEntity; 
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        
            httppost.setEntity(uefEntity);
            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======"+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                sResponse = EntityUtils.toString(entity);
            } else {
                sResponse = "";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return sResponse;
    }
    
    /**
     * Posts action=fans for one login name and returns the raw body, or "" when the status is not
     * 200 or the request throws.
     */
    @SuppressWarnings("deprecation")
    public static String FansServer(String sLoginName) {
        //创建httppost
        String sResponse = "";
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "fans"));
        formparams.add(new BasicNameValuePair("loginusername", sLoginName));

        try {
            UrlEncodedFormEntity uefEntity; 
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        
            httppost.setEntity(uefEntity);
            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======"+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                sResponse = EntityUtils.toString(entity);
            } else {
                sResponse = "";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return sResponse;
    }
    
    /**
     * The only request here keyed by language rather than by user; the caller's string is sent
     * unchanged in the language field.
     */
    @SuppressWarnings("deprecation")
    public static String ActivityServer(String sLanguage) {
        //创建httppost
        String sResponse = "";
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "activity"));
        formparams.add(new BasicNameValuePair("language", sLanguage));

        try {
            UrlEncodedFormEntity uefEntity; 
            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        
            httppost.setEntity(uefEntity);
            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);
            System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======"+response.getStatusLine().getStatusCode());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                sResponse = EntityUtils.toString(entity);
            } else {
                sResponse = "";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            
        }
        return sResponse;
    }
    
    /**
     * Reports firmware version and battery level with action=commitdeviceinfor. Unlike the other
     * methods, it reads the login name and MAC address from static fields on UserInfor, so those
     * must be set first or the request carries whatever they hold at call time. Failures return
     * the shared failure text.
     */
    @SuppressWarnings("deprecation")
    public static String commitDeviceInforServer( String sFWVersiion, String sBatterLevel) {
        //创建httppost
        HttpPost httppost = new HttpPost(ServletpathServlet);
        //创建参数队列
        List<NameValuePair> formparams = new ArrayList<NameValuePair>();
        formparams.add(new BasicNameValuePair("action", "commitdeviceinfor"));
        formparams.add(new BasicNameValuePair("loginusername", UserInfor.sLoginName));
        formparams.add(new BasicNameValuePair("fwversion", sFWVersiion));
        formparams.add(new BasicNameValuePair("batterylevel", sBatterLevel));
        formparams.add(new BasicNameValuePair("macaddress", UserInfor.sMacAddress));

        try {
            UrlEncodedFormEntity uefEntity; 

            uefEntity = new UrlEncodedFormEntity(formparams, "UTF-8");        

            httppost.setEntity(uefEntity);

            HttpClient httpclient = getHttpClient();
            HttpResponse response = httpclient.execute(httppost);

            // The same 200-only success rule as Regist applies, so a caller cannot tell from the
            // returned text whether the device data was stored.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                HttpEntity entity = response.getEntity();
                responseMsg = EntityUtils.toString(entity);

            } else {
                responseMsg = "Server is not reachable!";
            }
        } catch (Exception e) {
            e.printStackTrace();
            responseMsg = "Server is not reachable!";
        }
        return responseMsg;
    }
}
