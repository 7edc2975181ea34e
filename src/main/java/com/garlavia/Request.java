/*
 * Sends form-encoded HTTPS POST requests and returns the response body as one string. requestDo
 * does the blocking work; post either calls it on the current thread or runs it in an AsyncTask
 * and hands the result to a Callback. Every failure, including a non-200 status, is logged and
 * becomes a null result rather than an exception.
 */
package com.garlavia;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class Request {


    /**
     * Returns null when building the URL, connecting, writing or reading fails, or when the status
     * is not 200; callers must handle null.
     */
    private String requestDo(String url, Map<String, String> params) {
        URL reqUrl;
        InputStream is = null;
        StringBuffer output = null;
        HttpsURLConnection conn = null;
        OutputStream os = null;
        String result = null;
        try {
            reqUrl = new URL(url);
            conn = (HttpsURLConnection) reqUrl.openConnection();

            // 15-second limits on connecting and on each read, so a stalled server ends in a null
            // result instead of hanging.
            conn.setReadTimeout(15000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);

            // For Post
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            // Params are encoded with Uri.Builder, so a=1 and b="x y" become a=1&b=x%20y in the
            // request body.
            Uri.Builder builder = new Uri.Builder();
            for (Map.Entry<String, String> entry: params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            String postData = builder.build().getEncodedQuery();

            // Send post
            os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(postData);
            writer.flush();
            writer.close();
            os.close();

            conn.connect();
            int responseCode=conn.getResponseCode();

            // Non-200 responses throw here so the catch turns them into a null result; their body
            // is never read.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP error code: " + responseCode);
            }
            is = conn.getInputStream();

            if(is != null) {
                String line;
                is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                output = new StringBuffer();
                // readLine drops line breaks, so a multi-line body comes back joined into one
                // line.
                while ((line = reader.readLine()) != null) {
                    output.append(line);
                }

                reader.close();
                result = output.toString();
                Log.v("Result: " + result);
            }

        } catch(Exception e){
            e.printStackTrace();
        }
        finally {
            // Runs whether or not the request succeeded; errors while closing are only logged.
            try {
                if(is != null) {
                    is.close();
                }
                if(os != null) {
                    os.close();
                }
                if(conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Blocks the calling thread for up to the timeouts; the callback overload below runs the
     * request off the calling thread.
     */
    public String post(String url, Map<String, String> params){
        return requestDo(url, params);
    }

    public void post(String url, Map<String, String> params, Callback callback) {
        class MyAsyncTask extends AsyncTask<Object, Integer, String> {
            Callback callback;

            public MyAsyncTask(Callback callback) {
                this.callback = callback;
            }

            @Override
            protected String doInBackground(Object... args) {
                String url = (String)args[0];
                Map<String, String> params = (Map<String, String>)args[1];
                return requestDo(url, params);
            }

            /**
             * Runs on the UI thread and passes the body, or null on failure, as the only argument.
             */
            protected void onPostExecute(String result){
                callback.onFinished(result);
            }
        }
        AsyncTask<Object, Integer, String> myAsyncTask = new MyAsyncTask(callback);
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread-pool executor
        // is chosen to let requests overlap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            myAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, params);
        }else{
            myAsyncTask.execute(url, params);
        }
    }
}
