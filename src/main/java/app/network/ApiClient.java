package app.network;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.List;

import tr.brirovex.istanbul.farmasi.APP;

// Posts the app's request forms to the shop's endpoints, and the small helpers the screens share:
// one method per call shape its callers use.
public class ApiClient {

    // Adds the form's last field and starts the builder of the request's address.
    public static StringBuilder addParamAndCreateBuilder(List params, Pair lastParam) {
        params.add(lastParam);
        return new StringBuilder();
    }

    // Posts the form to baseUrl + path on the address builder.
    public static String postRequest(StringBuilder url, String baseUrl, String path, List params) {
        url.append(baseUrl);
        url.append(path);
        return APP.postForm(params, url.toString());
    }

    public static String requestPost(String baseUrl, String path, List params) {
        return APP.postForm(params, baseUrl + path);
    }

    public static String post(String url, List params) {
        return APP.postForm(params, url);
    }

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attachToRoot);
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static void setNumberText(StringBuilder text, int number, TextView view) {
        text.append(number);
        view.setText(text.toString());
    }
}
