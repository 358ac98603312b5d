/*
 * Performs the same multipart photo upload to fsu_UploadPic.do as PhotoUploadTask, with the task
 * id in the query string and the same non-cancelable progress dialog. The difference is in
 * reporting success: on an exact UPLOAD_SUCCESS reply it sends what 808080 to the handler instead
 * of showing a dialog, then resets BitmapLoader's static caches and counter and deletes the photo
 * folder through FileUtils. Any other reply, or a failed request, still shows a failure dialog.
 */
package com.zalritor.ui.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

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


public class SilentPhotoUploadTask extends AsyncTask<String, Integer, String> {


    private Context context;
    private Handler handler;
    private List<String> filePaths;
    private long contentLength;
    private String taskId;
    private String responseText;

    private LoadingProgressDialog progressDialog;

    public SilentPhotoUploadTask(Context context,
                                 List<String> filePaths, String taskId,
                                 Handler handler) {
        this.context = context;
        this.filePaths = filePaths;
        this.taskId = taskId;
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... arg0) {
        // Cleared first, so any exception leaves null and leads to the failure dialog.
        responseText = null;
        HttpClient httpClient = new DefaultHttpClient();
        HttpContext httpContext = new BasicHttpContext();
        // The task id is added directly to the query string of the upload address.
        HttpPost httpPost = new HttpPost(app.api.ApiConfig.baseUrl + "S3/test/fsu_UploadPic.do?taskId=" + taskId);

        try {
            ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(
                    new ProgressMultipartEntity.UploadProgressListener() {

                        @Override
                        public void onProgress(long uploadBytes) {

                            // Bytes sent as a percentage of the whole body: 1500 of 6000 gives 25.
                            publishProgress((int) ((float) uploadBytes / contentLength * 100));
                        }
                    });


            // For every path, the file goes under "file" and the path text under "data", in list
            // order.
            for (int i = 0; i < filePaths.size(); i++) {
                reqEntity.addPart("file",
                        new FileBody(new File(filePaths.get(i))));
                reqEntity.addPart("data", new StringBody(filePaths.get(i), Charset.forName("UTF-8")));
            }

            // Measured after all parts exist, so the percentage is based on the complete body
            // size.
            contentLength = reqEntity.getContentLength();
            httpPost.setEntity(reqEntity);
            HttpResponse response = httpClient.execute(httpPost, httpContext);
            responseText = EntityUtils.toString(response.getEntity());


        } catch (Exception e) {
            // The exception is only logged; responseText stays null.
            e.printStackTrace();
        } finally {
            // Connection shutdown happens on both success and failure.
            httpClient.getConnectionManager().shutdown();
        }

        return responseText;
    }

    @Override
    protected void onPostExecute(String result) {
        if (null != responseText) {
            // Success needs this exact text; anything else shows the failure dialog.
            if (responseText.equals("UPLOAD_SUCCESS")) {
                // An empty message carrying only the what code; the handler has to be non-null
                // here.
                Message msg = new Message();
                msg.what = 808080;
                handler.sendMessage(msg);

                new BitmapLoader();
                // New lists and a zero count clear the loader's static state for the next batch.
                BitmapLoader.bitmapCache = new ArrayList<>();
                BitmapLoader.pathCache = new ArrayList<>();
                BitmapLoader.loadCount = 0;
                // Deletes the local photo folder only after the upload is confirmed.
                FileUtils.deleteDir();
            } else {
                DialogUtils2.showMessage(context, "照片上传失败！", DialogUtils2.DialogStyle.GradientCancel);
            }
        } else {
            DialogUtils2.showMessage(context, "照片上传失败！", DialogUtils2.DialogStyle.GradientCancel);
        }
        // Dismissed on every branch, after the handler message or the failure dialog.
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
