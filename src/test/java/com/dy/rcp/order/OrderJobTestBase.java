package com.dy.rcp.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.aldeza.util.OkHttpHelper;
import com.dy.rcp.JobTestBase;
import com.dy.rcp.cofig.Config;
import com.dy.sso.util.Dysso;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Helpers of the order and wallet job tests: start a screen, read its text, find an order of the
 * stand-in.
 */
public abstract class OrderJobTestBase extends JobTestBase {

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent == null) {
            return Robolectric.buildActivity(type).setup().get();
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        View v = a.findViewById(id);
        return v == null ? null : String.valueOf(((TextView) v).getText());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Like waitUntil, while the main thread's clock also moves on (screens that post their
     * results with a delay); a timeout names the last toast.
     */
    protected void waitFor(final Callable<Boolean> condition) throws Exception {
        try {
            waitUntil(() -> {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                return condition.call();
            });
        } catch (AssertionError e) {
            throw new AssertionError("condition not met in time; last toast: " + toast());
        }
    }

    /** a GET to the stand-in with the session's token, as the app sends it; returns the answer */
    protected JsonObject get(String url, String... params) throws Exception {
        HttpUrl.Builder b = HttpUrl.parse(url).newBuilder().addQueryParameter("token", Dysso.getToken());
        for (int i = 0; i < params.length; i += 2) {
            b.addQueryParameter(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(b.build()).build();
        String answer = OkHttpHelper.getClient().newCall(request).execute().body().string();
        return new JsonParser().parse(answer).getAsJsonObject();
    }

    /** an order of the signed-in user for course c2 (99 coins), unpaid, or paid with the wallet */
    protected String courseOrder(boolean paid) throws Exception {
        String ono = get(Config.getOrderPayUrl(), "cid", "c2", "actid", "a2", "pay", "2")
                .getAsJsonObject("data").getAsJsonObject("order").get("ono").getAsString();
        if (paid) {
            get(Config.getWalletPay(), "ono", ono, "pwd", "654321");
        }
        return ono;
    }

    /** the first list (RecyclerView) in a screen, laid out */
    protected static RecyclerView list(Activity a) {
        return first(a.getWindow().getDecorView(), RecyclerView.class);
    }


    /** the orders of the stand-in of one type ("course", "recharge", "withdraw", "renaren") */
    protected List<JsonObject> orders(String type) {
        return server().data().where("orders", "type", type);
    }
}
