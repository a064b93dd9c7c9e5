package app.taboola;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dcmobile.AdData;
import com.pelvorix.android.biz.cards.cardfactory.CardFactory;

/** The view of an "ad" card: the served ad's title and image, sized to the list's width. */
public class AdCardType extends BaseCardType {
    public AdCardType(String style) {
        super("ad", style);
    }

    @Override
    public void bindView(View view, Card card, Context context, int position, RecyclerView.Adapter adapter) {
        super.bindView(view, card, context, position, adapter);
        AdData data = card instanceof AdCard && ((AdCard) card).getAd() != null ? ((AdCard) card).getAd().getAdData() : null;
        if (data != null) {
            CardFactory.setTitle(view, data.getTitle());
            CardFactory.loadIconWithResize(view, data.getImageUrl(), adapter);
        }
    }
}
