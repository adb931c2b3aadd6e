package app.network;

import java.util.List;

import tr.brirovex.istanbul.farmasi.APP;

// Posts the app's request forms to the shop's endpoints: one method per call shape its callers use.
public class ApiClient {

    public static String requestPost(String baseUrl, String path, List params) {
        return APP.postForm(params, baseUrl + path);
    }
}
