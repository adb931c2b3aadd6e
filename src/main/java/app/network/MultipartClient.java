/*
 * Builds a multipart/form-data body one part at a time and posts it with OkHttp. The constructor
 * fixes the body type. addImagePart and addBytesPart append to the shared builder. sendPost builds
 * the body, runs the call synchronously and returns the response text on a 2xx status, or "fail"
 * otherwise. All parts must be added before sendPost, whose finally block sets builder and client
 * to null.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MultipartClient {

    public OkHttpClient client;
    public MultipartBody.Builder builder;

    public MultipartClient(Context context) {
        builder = new MultipartBody.Builder();
        MediaType type = MultipartBody.FORM;
        // MultipartBody.FORM is "multipart/form-data", so this check passes and the type is
        // accepted.
        if (type == null) throw new NullPointerException("type == null");
        if (type.type().equals("multipart")) {
            builder.setType(type);
            client = new OkHttpClient();
        } else {
            throw new IllegalArgumentException("multipart != " + type);
        }
    }

    public void addImagePart(String name, String filePath, String fileName) {
        // The file at filePath is read when the request body is written, and it is labelled
        // image/jpeg whatever it holds. fileName becomes the part's filename.
        final MultipartBody.Part part = MultipartBody.Part.createFormData(name, fileName,
                RequestBody.create(MediaType.parse("image/jpeg"), new File(filePath)));
        builder.addPart(part);
    }

    public void addBytesPart(String name, String data) {
        // A null filename and a null media type make a plain form field holding the UTF-8 bytes of
        // data.
        final MultipartBody.Part part = MultipartBody.Part.createFormData(name, null,
                RequestBody.create((MediaType) null, data.getBytes(StandardCharsets.UTF_8)));
        builder.addPart(part);
    }

    public String sendPost(String connectionUrl) {

        String result = "fail";
        Request request = null;
        Call response = null;

        try {

            MultipartBody body = builder.build();

            Request.Builder builder = new Request.Builder();
            builder.addHeader("Key", "Value");
            builder.url(connectionUrl);
            builder.method("POST", body);
            request = builder.build();

            String requestStr = "" + request;

            response = client.newCall(request);

            // execute() blocks until the response arrives, so on Android this must run off the
            // main thread.
            Response postResponse = response.execute();

            String responseBody = "" + postResponse;

            int code = postResponse.code();

            // A status outside 200–299, such as 404, closes the response and jumps to the catch,
            // so the method returns "fail".
            if ((code < 200) || (code >= 300)) {
                postResponse.close();
                throw new IOException();
            }

            int length = postResponse.networkResponse().code();

            if ((code >= 200) && (code < 300))
                result = postResponse.body().string();

        } catch (Exception exception) {
            // A failure is logged here and the method returns "fail".
            Log.e("Exception", String.valueOf(exception.getMessage()));
        } finally {
            // These assignments run after success and failure alike.
            builder = null;
            client = null;

            System.gc();
        }

        return result;
    }

}
