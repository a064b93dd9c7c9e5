package com.pelvorix.android.pop.app.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import org.json.JSONException;
import org.json.JSONObject;

/** The full premium page, and the statistics of the premium offers. */
public class PremiumPageActivity extends Activity {
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_ROUTE = "route";

    public static void start(Activity activity, int source, String from, TraceRoute route) {
        Intent intent = new Intent(activity, PremiumPageActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_ROUTE, String.valueOf(route));
        activity.startActivity(intent);
    }

    public static void reportPurchaseClick(String productId, TraceRoute route) {
        report("premium_purchase_click", "product", productId, route);
    }

    public static void reportShow(TraceRoute route, String page) {
        report("premium_show", "page", page, route);
    }

    private static void report(String key, String name, String value, TraceRoute route) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(name, value);
            jsonObject.put("route", String.valueOf(route));
            StatisticsManager.getInstance().reportEvent(key, jsonObject);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_page);
    }
}
