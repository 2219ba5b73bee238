/*
 * Uploads and downloads per-user files in one fixed bucket of the Baidu BCS object store. Objects
 * live under a "/registerDate/userName/" prefix. The user image is stored there as userName.png,
 * and database files keep their local file name. Each public method builds its own client from the
 * static host and keys and sets UTF-8 encoding, so calls share no client state. The upload and
 * download helpers come in image and database pairs that differ in object key and error handling.
 */
package com.veltedor.lib.network;

import android.util.Log;

import com.baidu.inf.iis.bcs.BaiduBCS;
import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.model.DownloadObject;
import com.baidu.inf.iis.bcs.model.Empty;
import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.baidu.inf.iis.bcs.model.X_BS_ACL;
import com.baidu.inf.iis.bcs.request.CreateBucketRequest;
import com.baidu.inf.iis.bcs.request.GetObjectRequest;
import com.baidu.inf.iis.bcs.request.PutObjectRequest;
import com.baidu.inf.iis.bcs.response.BaiduBCSResponse;

import java.io.File;
import java.io.IOException;

public class BaiDuYunHelp {
    static  String host = "bcs.duapp.com";
    static  String accessKey   = "YOUR_ACCESS_KEY";
    static  String secretKey    = "YOUR_SECRET_KEY";
    static  String bucket  = "btlinker";    

    private  void createBucket(BaiduBCS baiduBCS){
        CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucket, X_BS_ACL.PublicRead);
        baiduBCS.createBucket(createBucketRequest);
    }

    private  void deleteBucket(BaiduBCS baiduBCS){
        baiduBCS.deleteBucket(bucket);
    }

    public  void deleteObject(BaiduBCS baiduBCS,String sRegistDate, String sUserName){
        // Deletes the object whose key is the bare prefix ending in "/", not the objects named
        // under it.
        BaiduBCSResponse response = baiduBCS.deleteObject(bucket, GetObjectPath(sRegistDate, sUserName));
        Empty empty = (Empty) response.getResult();
        System.out.println(empty);
    }
    static String  GetObjectPath(String sRegistDate, String sUserName)
    {
        // Example: ("reg", "user") gives "/reg/user/". Both parts are joined as given, with no
        // escaping.
        return "/"+sRegistDate+"/"+sUserName+"/";
    }
    
    static String GetObjectPathUserImage(String sRegistDate, String sUserName)
    {
    	 Log.d("Lam",sRegistDate+"/"+sUserName+"/");
         // Example: ("reg", "user") gives "/reg/user/user.png".
         return GetObjectPath(sRegistDate, sUserName)+sUserName+".png";
    }
    
    static String GetObjectPathUserDatabase(String sRegistDate, String sUserName,String sFileName)
    {
    	 Log.d("Lam",sRegistDate+"/"+sUserName+"/");
         return GetObjectPath(sRegistDate, sUserName)+sFileName;
    }
   
	/**
	 * Uploads the file as the user's image whatever its local name is. Exceptions from the client
	 * are not caught here and reach the caller.
	 */
	public static void putObjectByFile(String sRegistDate, String sUserName,File f) {
        BCSCredentials credentials = new BCSCredentials(accessKey, secretKey);
        BaiduBCS baiduBCS = new BaiduBCS(credentials, host);
        baiduBCS.setDefaultEncoding("UTF-8");

        String sAbsolutePath = f.getAbsolutePath();
        
        // These lines only log the path and the index of its last "/". The object key does not use
        // them.
        Log.i("Lam",sAbsolutePath+sAbsolutePath.lastIndexOf("/"));
        Log.i("Lam","index"+sAbsolutePath.lastIndexOf("/"));

        PutObjectRequest request = new PutObjectRequest(bucket,  GetObjectPathUserImage(sRegistDate, sUserName), f);

        ObjectMetadata metadata = new ObjectMetadata();
        request.setMetadata(metadata);
        BaiduBCSResponse<ObjectMetadata> response = baiduBCS.putObject(request);
        ObjectMetadata objectMetadata = response.getResult();

        System.out.println("x-bs-request-id: " + response.getRequestId());
        System.out.println(objectMetadata);
    }
	
	public static boolean putObjectByFileDatabase(String sRegistDate, String sUserName,File f) {
        BCSCredentials credentials = new BCSCredentials(accessKey, secretKey);
        BaiduBCS baiduBCS = new BaiduBCS(credentials, host);
        baiduBCS.setDefaultEncoding("UTF-8");

        String sAbsolutePath = f.getAbsolutePath();
        // Takes the text after the last "/". For example, "/data/files/app.db" becomes "app.db",
        // which forms the last segment of the object key.
        String sFileName = sAbsolutePath.substring(sAbsolutePath.lastIndexOf("/")+1);

        PutObjectRequest request = new PutObjectRequest(bucket,  GetObjectPathUserDatabase(sRegistDate, sUserName,sFileName), f);

        ObjectMetadata metadata = new ObjectMetadata();
        request.setMetadata(metadata);
        BaiduBCSResponse<ObjectMetadata> response;
		// Any exception from the upload yields false. True means only that the client returned
		// without throwing.
		try {
			response = baiduBCS.putObject(request);
			ObjectMetadata objectMetadata = response.getResult();
			return true;
		} catch (Exception e) {
			Log.e("Lam","put object error");
			return false;
		}
    }
	public static boolean getObjectWithDestFileDatabase(String sRegistDate, String sUserName,File desfFile) {
        BCSCredentials credentials = new BCSCredentials(accessKey, secretKey);
        BaiduBCS baiduBCS = new BaiduBCS(credentials, host);
        baiduBCS.setDefaultEncoding("UTF-8");

        // Prepares an empty destination: it creates missing parent folders, removes an old file
        // and creates a new one. A failed create is only printed, and the download is still tried.
        if(!desfFile.getParentFile().exists()){
            desfFile.getParentFile().mkdirs();
        }
        if(desfFile.exists()){
        	desfFile.delete();
        }
        try {
        	desfFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String sAbsolutePath = desfFile.getAbsolutePath();
        // The object key reuses the local file name, so the download must use the same name that
        // was uploaded. For example, "app.db" fetches "/reg/user/app.db".
        String sFileName = sAbsolutePath.substring(sAbsolutePath.lastIndexOf("/")+1);

        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, GetObjectPathUserDatabase(sRegistDate, sUserName,sFileName));
        try{
        BaiduBCSResponse<DownloadObject> response = baiduBCS.getObject(getObjectRequest, desfFile);
        System.out.println(response.getRequestId());
        return true;
        }
        catch (Exception e)
        {
        	return false;
        }
    }
	/**
	 * Downloads the user image into desfFile and returns that same File in every case. Download
	 * errors are swallowed, so the caller may receive the empty file created below and should
	 * check its content.
	 */
	public static File getObjectWithDestFile(String sRegistDate, String sUserName,File desfFile) {
        BCSCredentials credentials = new BCSCredentials(accessKey, secretKey);
        BaiduBCS baiduBCS = new BaiduBCS(credentials, host);
        baiduBCS.setDefaultEncoding("UTF-8");

        if(!desfFile.getParentFile().exists()){
            desfFile.getParentFile().mkdirs();
        }
        if(desfFile.exists()){
        	desfFile.delete();
        }
        try {
        	desfFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        GetObjectRequest getObjectRequest = new GetObjectRequest(bucket, GetObjectPathUserImage(sRegistDate, sUserName));
        try{
        BaiduBCSResponse<DownloadObject> response = baiduBCS.getObject(getObjectRequest, desfFile);
        System.out.println(response.getRequestId());
        }
        catch (Exception e)
        {
        }
        return desfFile;
    }
	
	
}
