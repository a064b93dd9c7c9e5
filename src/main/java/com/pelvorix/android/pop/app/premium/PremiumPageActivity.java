/*
 * Shows the premium purchase page and reports what happens on it. start() packs the caller's
 * source, from and route into the intent, with the route as text. The page rebuilds the route from
 * that text whenever it reports, listens to PremiumManager for purchase results from onCreate
 * until onDestroy, and closes on a successful purchase. The static report helpers send an event
 * whose value is a JSON object holding one named field plus the route.
 */
package com.pelvorix.android.pop.app.premium;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import org.json.JSONException;
import org.json.JSONObject;

import app.taboola.PremiumManager;
import app.taboola.PurchaseListener;

/**
 * The full premium page: the plan the app sells, bought with the page's source, from and route;
 * a paid purchase closes it. Also the statistics of the premium offers.
 */
public class PremiumPageActivity extends Activity implements PurchaseListener {
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_ROUTE = "route";
    private static final String PRODUCT_ID = "es_premiun_global1m_1211";

    public static void start(Activity activity, int source, String from, TraceRoute route) {
        Intent intent = new Intent(activity, PremiumPageActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_FROM, from);
        // The route crosses the intent as its joined text, e.g. "PremiumSplash>PremiumPage"; a
        // null route travels as "null".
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
        reportShow(route(), "PremiumPage");
        PremiumManager.getInstance().addListener(this);
    }

    private TraceRoute route() {
        // The text comes back as a single page, so toString() gives back the same text that
        // start() stored.
        return TraceRoute.create(getIntent().getStringExtra(EXTRA_ROUTE));
    }

    /** The Buy button's onClick. */
    public void buy(View view) {
        // A missing source extra is sent as 0.
        PremiumManager.getInstance().purchase(this, PRODUCT_ID, getIntent().getIntExtra(EXTRA_SOURCE, 0),
                getIntent().getStringExtra(EXTRA_FROM), route());
        reportPurchaseClick(PRODUCT_ID, route());
    }

    @Override
    public void onPurchaseFinished(boolean success) {
        // An unsuccessful result leaves the page open for another try.
        if (success) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the addListener in onCreate, so the finished page receives no further
        // purchase results.
        PremiumManager.getInstance().removeListener(this);
    }
}
