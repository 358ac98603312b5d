/*
 * Uploads a list of files and extra form fields as one multipart POST in the background, while a
 * non-cancelable horizontal progress dialog is shown. onPreExecute creates the dialog.
 * doInBackground builds the entity and records its total length, so the progress listener can turn
 * bytes sent into a percentage that onProgressUpdate passes to the dialog. onPostExecute reads the
 * integer "result" field of the JSON reply, sends a success or failure code to the handler, and
 * then dismisses the dialog.
 */
package com.zalritor.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FormUploadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private Handler handler;
	private List<String> filePaths;
	private long contentLength;
	private String url;
	private String responseText;
	private Map<String, String> formParams;
	private LoadingProgressDialog progressDialog;

	public FormUploadTask(Context context, List<String> filePaths, String url,
						  Handler handler, Map<String, String> formParams) {
		this.context = context;
		this.filePaths = filePaths;
		this.url = url;
		this.handler = handler;
		this.formParams = formParams;
	}

	@Override
	protected String doInBackground(String... arg0) {
		// Cleared first, so a failed request leaves null; onPostExecute reports that as the
		// failure code.
		responseText = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		try {
			ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
					new ProgressMultipartEntity.UploadProgressListener() {
						@Override
						public void onProgress(long uploadBytes) {
							// Percentage of the full body: 512 of 2048 bytes sent gives 25.
							publishProgress((int) ((float) uploadBytes
									/ contentLength * 100));
						}
					});
			// Each path adds two parts in list order: the file under "file", then its path string
			// under "data".
			for (int i = 0; i < filePaths.size(); i++) {
				reqEntity.addPart("file",
						new FileBody(new File(filePaths.get(i))));
				reqEntity.addPart("data", new StringBody(filePaths.get(i), Charset.forName("UTF-8")));

			}

			// Form fields go after all file parts and are encoded as UTF-8 text parts.
			for (Map.Entry<String, String> formParam : formParams.entrySet()) {
				reqEntity.addPart(formParam.getKey(), new StringBody(formParam.getValue(), Charset.forName("UTF-8")));
			}

			// Read only after every part is added, so the listener divides by the size of the
			// whole body.
			contentLength = reqEntity.getContentLength();

			httpPost.setEntity(reqEntity);
			httpPost.setHeader("Client-Sign","S3/APP");
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			responseText = EntityUtils.toString(response.getEntity());

		} catch (Exception e) {
			// Any failure is only logged, and responseText stays null.
			e.printStackTrace();
		} finally {
			// The client's connections are shut down whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}

		return responseText;
	}

	@Override
	protected void onPostExecute(String result) {
        Log.d("upload","数据请求成功 ="+responseText);
        try {
            // A null or non-JSON reply, or one with no integer "result" field, throws and is
            // reported with the same code as any result other than 1.
            JSONObject obj = new JSONObject(responseText);
            int result_code=obj.getInt("result");
            if(result_code==1) {
                handler.sendEmptyMessage(808080);
            }else {
                handler.sendEmptyMessage(898989);
            }
        }catch (Exception e) {
            handler.sendEmptyMessage(898989);
        }

		// The dialog is closed after the handler message has been sent, on every path.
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
