/*
 * Binds an ad card in two passes: the base type binds the card's own config texts first, then the
 * served ad's texts, image and click area replace them.
 */
package app.taboola;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.dcmobile.AdData;
import com.facebook.ads.NativeAd;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/**
 * The view of an "ad" card: the served ad's title, description, image and call to action, sized
 * to the list's width; a tap on its views opens the ad, and a Facebook ad shows its AdChoices label.
 */
public class AdCardType extends BaseCardType {
    public AdCardType(String style) {
        super("ad", style);
    }

    @Override
    public void bindView(View view, Card card, Context context, int position, RecyclerView.Adapter adapter) {
        // Runs first so that the ad's texts below overwrite the config's; in the other order the
        // config texts would hide the ad's. Without an ad, the card keeps its config texts and
        // icon.
        super.bindView(view, card, context, position, adapter);
        AdData data = card instanceof AdCard && ((AdCard) card).getAd() != null ? ((AdCard) card).getAd().getAdData() : null;
        if (data != null) {
            CardFactory.setTitle(view, data.getTitle());
            CardFactory.setSummary(view, data.getDescription());
            CardFactory.setButtonText(view, data.getCallToAction());
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The image view is sized from the screen's pixel width and height and from the style
            // before the image is loaded into it.
            CardFactory.adjustImageSize((ImageView) view.findViewById(R.Id.icon), metrics.widthPixels, metrics.heightPixels, style);
            CardFactory.loadIconWithResize(view, data.getImageUrl(), adapter);
            if (data.getAdObject() instanceof NativeAd) {
                CardFactory.addAdChoicesView(view, context, (NativeAd) data.getAdObject());
                CardFactory.hideAdInfoBar(view, context, (AdCard) card);
            }
            // The last step hands the views that the style marks as clickable to the ad data,
            // which handles their clicks.
            data.registerViewForInteraction(view, CardFactory.collectAdViews(view, style));
        }
    }
}
