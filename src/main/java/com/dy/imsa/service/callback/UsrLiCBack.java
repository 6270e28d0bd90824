/*
 * Receives an HTTP call whose JSON body arrives parsed into a Map. It stores the status code, the
 * message, the token and user id, or the transport error in public fields that the caller reads
 * once the request has finished.
 */
package com.dy.imsa.service.callback;

import java.util.Map;

import org.cny.awf.net.http.CBase;
import org.cny.awf.net.http.HCallback;
import org.cny.awf.net.http.HResp;

public class UsrLiCBack extends HCallback.GDataCallback<Map<String, Object>> {
    /**
     * Stays -1 when only onError runs, so -1 together with a non-null err marks a failed request
     * rather than a server-side error.
     */
    public int code = -1;
    public String msg;
    public String token;
    public String uid;
    public Throwable err;

    public UsrLiCBack() {
        super(Map.class);
    }

    @Override
    public void onError(CBase cBase, Throwable throwable) throws Exception {
        this.err = throwable;
    }

    @Override
    public void onSuccess(CBase cBase, HResp hResp, Map<String, Object> resp) throws Exception {
        // Numbers in the map are read as Double and truncated to int; any non-zero value fills
        // only code and msg and leaves token and uid unset.
        Double c = (Double) resp.get("code");
        if (c.intValue() != 0) {
            code = c.intValue();
            msg = resp.get("msg").toString();
        } else {
            code = 0;
            // On success the token comes from data and the user id from the nested data.usr map.
            Map<String, Object> data = (Map<String, Object>) resp.get("data");
            token = data.get("token").toString();
            Map<String, Object> usr = (Map<String, Object>) data.get("usr");
            uid = (String) usr.get("id");
        }
    }
}
