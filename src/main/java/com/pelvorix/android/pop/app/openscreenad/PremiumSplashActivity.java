/*
 * Shows a premium upsell screen built from a PremiumInfo passed in the "info" extra, and finishes
 * at once if that extra is missing. The layout has two styles: defaultStyle inflates the day
 * button stub, and otherwise the year button stub is inflated and the screen is recoloured. The
 * activity adds itself as a PremiumManager purchase listener in onCreate and removes itself in
 * onDestroy, closing when a purchase succeeds. Each click, the back press and the show are
 * reported as a "psmk" event through logAction.
 */
package com.pelvorix.android.pop.app.openscreenad;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.editor.PopNoteEditor;
import com.pelvorix.android.pop.app.premium.PremiumHelpDialog;
import com.pelvorix.android.pop.app.premium.PremiumInfo;
import com.pelvorix.android.pop.app.premium.PremiumPageActivity;
import com.pelvorix.android.pop.app.premium.PremiumSplashRecorder;
import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.statistics.TraceRoute;

import app.taboola.PremiumManager;
import app.taboola.PurchaseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumSplashActivity extends BaseActivity implements View.OnClickListener, PurchaseListener {
    private PremiumInfo premiumInfo;
    private TextView buyButtonView;
    private TextView badgeView;
    private TextView priceView;

    /**
     * Sends one "psmk" event whose "action" and "category" fields hold the two arguments; a JSON
     * error is only printed.
     */
    private void logAction(String action, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("category", value);
            StatisticsManager.getInstance().reportEvent("psmk", jsonObject);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * The activity cannot work without this; onCreate finishes before any layout or listener setup
     * when it returns false.
     */
    private boolean loadPremiumInfo() {
        premiumInfo = getIntent().getParcelableExtra("info");
        return premiumInfo != null;
    }

    private void initViews() {
        View bgView = findViewById(R.id.bg);
        View centerView = findViewById(R.id.center);
        TextView titleView = findViewById(R.id.title);
        ImageView titleIcon = findViewById(R.id.title_icon);
        View closeView = findViewById(R.id.close);
        TextView moreView = findViewById(R.id.more);
        View cardLeftView = findViewById(R.id.card_left);
        View cardRightView = findViewById(R.id.card_right);
        View helpView = findViewById(R.id.help);
        buyButtonView = findViewById(R.id.buy_btn);
        badgeView = findViewById(R.id.yearly_badge);
        priceView = findViewById(R.id.price_info);
        // Only one of the two ViewStubs is inflated. The non-default branch also overrides colours
        // and hides the title icon.
        if (premiumInfo.defaultStyle) {
            ViewStub vsButton = findViewById(R.id.day_btn);
            vsButton.inflate();
        } else {
            ViewStub vsBtn = findViewById(R.id.year_btn);
            vsBtn.inflate();
            titleView.setTextColor(getResources().getColor(R.color.premium_title_year));
            buyButtonView.setTextColor(getResources().getColor(R.color.btn_text));
            moreView.setTextColor(getResources().getColor(R.color.premium_tobe_member));
            bgView.setBackgroundResource(R.color.premium_accent_year);
            centerView.setBackgroundResource(R.color.transfer_actionbar_bg);
            titleIcon.setVisibility(View.GONE);
            cardLeftView.setBackgroundResource(R.color.premium_card_year_bg);
            cardRightView.setBackgroundResource(R.color.premium_card_year_bg);
        }
        // setFlags replaces all of the paint's flags with the underline flag instead of adding it
        // to them.
        moreView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView noteTextView = findViewById(R.id.noteTextView);
        if (PopNoteEditor.shouldHideNote(this)) {
            noteTextView.setVisibility(View.GONE);
        }
        // The buy text view is not registered for clicks; purchases start from the price view,
        // whose click case is R.id.price_info.
        priceView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        bindInfo();
    }

    private void bindInfo() {
        // The badge is shown only for non-empty text, and the buy button falls back to a string
        // resource when its text is empty.
        if (!TextUtils.isEmpty(premiumInfo.badgeText)) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(premiumInfo.badgeText);
        } else {
            badgeView.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(premiumInfo.buttonText)) {
            buyButtonView.setText(R.string.premium_do_transform);
        } else {
            buyButtonView.setText(premiumInfo.buttonText);
        }
        // A ready-made priceText wins. Otherwise a non-empty originalPrice yields the two-price
        // layout, and with neither the no-price string is shown.
        if (!TextUtils.isEmpty(premiumInfo.priceText)) {
            priceView.setText(premiumInfo.priceText);
        } else if (!TextUtils.isEmpty(premiumInfo.originalPrice)) {
            // Struck-through original price followed by the current price.
            SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
            priceBuilder.append(premiumInfo.originalPrice).append("   ").append(premiumInfo.price);
            AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(DeviceUtils.dpToPx(15.0F));
            // Example: originalPrice "$9.99" and price "$4.99" give "$9.99   $4.99" with endIndex
            // 5. Range 0–5 is 15dp, grey and struck through, and range 5–13 (the three spaces plus
            // the price) is 17dp in the accent colour.
            int endIndex = premiumInfo.originalPrice.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.nav_text_disable));
            priceBuilder.setSpan(sizeSpan1, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(colorSpan, 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new StrikethroughSpan(), 0, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new AbsoluteSizeSpan(DeviceUtils.dpToPx(17.0F)), endIndex, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.premium_accent_year)), endIndex, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(priceBuilder);
        } else {
            priceView.setText(R.string.premium_noprice);
        }
    }

    @Override
    public void onPurchaseFinished(boolean success) {
        // A failed purchase leaves the screen open so the user can try again or close it.
        if (success) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The event is logged after super has already started finishing the activity.
        super.onBackPressed();
        logAction("click", "vbk");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                logAction("click", "vhb");
                finish();
                break;
            case R.id.help:
                PremiumHelpDialog dialog = new PremiumHelpDialog(this);
                dialog.show();
                break;
            case R.id.more:
                TraceRoute traceRoute = TraceRoute.create("PremiumSplash", "PremiumPage");
                // Opens the full premium page and closes this screen. The same 11 and "" arguments
                // are also passed to purchase in the price_info case.
                PremiumPageActivity.start(this, 11, "", traceRoute);
                logAction("click", "vmb");
                finish();
                break;
            case R.id.price_info:
                TraceRoute route = TraceRoute.create("PremiumSplash");
                // Starts the purchase for the product in premiumInfo. The screen stays open until
                // onPurchaseFinished reports success.
                PremiumManager.getInstance().purchase(this, premiumInfo.productId, 11, "", route);
                logAction("click", "vpb");
                PremiumPageActivity.reportPurchaseClick(premiumInfo.productId, route);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!loadPremiumInfo()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_premium_splash);
        initViews();
        PremiumSplashRecorder.recordShow();
        logAction("show", "vmp");
        TraceRoute traceRoute = TraceRoute.create("PremiumSplash");
        PremiumPageActivity.reportShow(traceRoute, "pt3");
        // Registered last, after the early return on missing info, so a successful purchase can
        // close this screen. onDestroy removes it again.
        PremiumManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PremiumManager.getInstance().removeListener(this);
    }
}
