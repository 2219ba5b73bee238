package com.baidu.inf.iis.bcs;

import com.baidu.inf.iis.bcs.auth.BCSCredentials;
import com.baidu.inf.iis.bcs.http.HttpMethodName;
import com.baidu.inf.iis.bcs.model.BCSClientException;
import com.baidu.inf.iis.bcs.model.BCSServiceException;
import com.baidu.inf.iis.bcs.model.DownloadObject;
import com.baidu.inf.iis.bcs.model.Empty;
import com.baidu.inf.iis.bcs.model.ObjectMetadata;
import com.baidu.inf.iis.bcs.request.CreateBucketRequest;
import com.baidu.inf.iis.bcs.request.GetObjectRequest;
import com.baidu.inf.iis.bcs.request.PutObjectRequest;
import com.baidu.inf.iis.bcs.response.BaiduBCSResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stub (stubs/sdk): replacement for the Baidu BCS cloud storage client. Each bucket is a folder and
 * each object a file under the folder named by the system property "bcs.stub.dir" (default
 * bcs-stub under java.io.tmpdir); the service's refusals are thrown as BCSServiceException and
 * local file errors as BCSClientException, as the SDK throws them. The app's bucket is made
 * beforehand on the real service, so a put makes a missing bucket here.
 */
public class BaiduBCS {
	public static final String DIR_PROPERTY = "bcs.stub.dir";
	private static int requests;
	private final File root;

	/**
	 * Credentials and endpoint are ignored here; the real client signs each request with the keys
	 * and sends it to that host.
	 */
	public BaiduBCS(BCSCredentials credentials, String endpoint) {
		root = new File(System.getProperty(DIR_PROPERTY,
				new File(System.getProperty("java.io.tmpdir"), "bcs-stub").getPath()));
	}

	public void setDefaultEncoding(String encoding) {
	}

	public BaiduBCSResponse<ObjectMetadata> putObject(PutObjectRequest request) {
		File target = new File(new File(root, request.getBucket()), request.getObject());
		target.getParentFile().mkdirs();
		copy(request.getFile(), target);
		ObjectMetadata metadata = request.getMetadata() != null ? request.getMetadata() : new ObjectMetadata();
		metadata.setContentLength(target.length());
		return respond(metadata);
	}

	public BaiduBCSResponse<DownloadObject> getObject(GetObjectRequest request, File destFile) {
		File source = new File(new File(root, request.getBucket()), request.getObject());
		if (!source.isFile())
			throw new BCSServiceException(404, "NoSuchObject", request.getBucket() + request.getObject());
		copy(source, destFile);
		return respond(new DownloadObject());
	}

	public BaiduBCSResponse<Empty> deleteObject(String bucket, String object) {
		File file = new File(new File(root, bucket), object);
		if (!file.isFile() || !file.delete())
			throw new BCSServiceException(404, "NoSuchObject", bucket + object);
		return respond(new Empty());
	}

	public BaiduBCSResponse<Empty> createBucket(CreateBucketRequest request) {
		File bucket = new File(root, request.getBucket());
		if (bucket.exists())
			throw new BCSServiceException(409, "BucketAlreadyExists", request.getBucket());
		if (!bucket.mkdirs())
			throw new BCSClientException("cannot make " + bucket, null);
		return respond(new Empty());
	}

	public BaiduBCSResponse<Empty> deleteBucket(String bucket) {
		File dir = new File(root, bucket);
		String[] content = dir.list();
		if (content == null)
			throw new BCSServiceException(404, "NoSuchBucket", bucket);
		if (content.length > 0 || !dir.delete())
			throw new BCSServiceException(409, "BucketNotEmpty", bucket);
		return respond(new Empty());
	}

	/**
	 * The address of an object; here the file:// address of the file that keeps it.
	 */
	public String generateUrl(HttpMethodName method, String bucket, String object) {
		return new File(new File(root, bucket), object).toURI().toString();
	}

	private static void copy(File from, File to) {
		try {
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new BCSClientException("cannot copy " + from + " to " + to, e);
		}
	}

	private static synchronized <T> BaiduBCSResponse<T> respond(T result) {
		return new BaiduBCSResponse<T>(result, "stub-" + (++requests));
	}
}
