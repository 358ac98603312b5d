/*
 * Uploads photo files as a multipart POST to fsu_UploadPic.do under ApiConfig.baseUrl, with the
 * task id in the query string, while a non-cancelable dialog shows the percentage sent. If the
 * reply is exactly UPLOAD_SUCCESS, it shows a success dialog, resets BitmapLoader's static caches
 * and counter, and calls FileUtils.deleteDir. Any other reply, or a failed request, shows a
 * failure dialog instead.
 */
package com.zalritor.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;


public class PhotoUploadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private Handler handler;
	private List<String> filePaths;
	private long contentLength;
	private String taskId;
	private String responseText;

	private LoadingProgressDialog progressDialog;

	public PhotoUploadTask(Context context,
			List<String> filePaths, String taskId,
			Handler handler) {
		this.context = context;
		this.filePaths = filePaths;
		this.taskId = taskId;
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// Cleared first, so a failed request reaches onPostExecute as null.
		responseText = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(app.api.ApiConfig.baseUrl + "S3/test/fsu_UploadPic.do?taskId=" + taskId);

		try {
			ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
					new ProgressMultipartEntity.UploadProgressListener() {

						@Override
						public void onProgress(long uploadBytes) {

							// Percentage of the whole body: 300 of 1200 bytes gives 25.
							publishProgress((int) ((float) uploadBytes
									/ contentLength * 100));
						}
					});

			// Each path adds the file under "file" followed by its path string under "data".
			for (int i = 0; i < filePaths.size(); i++) {
				reqEntity.addPart("file",
						new FileBody(new File(filePaths.get(i))));
				reqEntity.addPart("data", new StringBody(filePaths.get(i), Charset.forName("UTF-8")));
			}

			// Taken after all parts are added, so the listener divides by the full size.
			contentLength = reqEntity.getContentLength();
			httpPost.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			responseText = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			// Only logged; the null responseText becomes the failure dialog.
			e.printStackTrace();
		} finally {
			// Connections are released on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}

		return responseText;
	}

	@Override
	protected void onPostExecute(String result) {
		if (null != responseText) {
			// Only this exact body text counts as success; any other text, including one with a
			// trailing newline or different case, is a failure.
			if (responseText.equals("UPLOAD_SUCCESS")) {
				DialogUtils2.showSuccess(context,"照片上传成功！");

				new BitmapLoader();
				// New empty lists and a zero count reset the loader's static state, so the next
				// batch of photos starts empty.
				BitmapLoader.bitmapCache = new ArrayList<>();
				BitmapLoader.pathCache = new ArrayList<>();
				BitmapLoader.loadCount = 0;
				// The local photo folder is deleted only after a confirmed upload.
				FileUtils.deleteDir();
			} else {
				DialogUtils2.showMessage(context, "照片上传失败！", DialogUtils2.DialogStyle.GradientCancel);
			}
		} else {
			DialogUtils2.showMessage(context, "照片上传失败！", DialogUtils2.DialogStyle.GradientCancel);
		}
		// Runs on every branch, after the result dialog has been requested.
		progressDialog.dismiss();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new LoadingProgressDialog(context);
		progressDialog.setMessage("正在上传照片...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... enrity) {
		progressDialog.setProgress(enrity[0]);
	}

	@Override
	protected void onCancelled() {

	}

}
