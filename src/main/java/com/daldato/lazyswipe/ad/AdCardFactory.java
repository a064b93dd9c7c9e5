/*
 * Maps an ADCardType and one ad's data to the concrete AdCardView that displays it, with a
 * separate overload for a card that reports readiness through an AdCallback and a helper that
 * wraps several ads in a list card. Both createCard overloads return null for null inputs or
 * unsupported types instead of throwing, so callers such as ADCardController can receive null.
 */
package com.daldato.lazyswipe.ad;

import android.content.Context;

import com.dcmobile.AdData;
import com.daldato.lazyswipe.ad.ADCardController.ADCardType;
import com.daldato.lazyswipe.ad.view.AdCardView;
import com.daldato.lazyswipe.ad.view.BannerAdCardView;
import com.daldato.lazyswipe.ad.view.BigCardView;
import com.daldato.lazyswipe.ad.view.BigImageAdCardView;
import com.daldato.lazyswipe.ad.view.FloatAdCard;
import com.daldato.lazyswipe.ad.view.MopubCardView;
import com.daldato.lazyswipe.ad.view.NativeAdCardView;
import com.daldato.lazyswipe.ad.view.SmallAdCard;
import com.daldato.lazyswipe.ad.view.SmallCardList;
import com.daldato.lazyswipe.ad.view.TriggerAdCard;

import app.taboola.AdLog;

import java.util.List;

public class AdCardFactory {

    /**
     * Only SWIPECARD is handled here, producing a FloatAdCard that will call the AdCallback; every
     * other type returns null.
     */
    public static AdCardView createCard(Context context,
                                        ADCardType type, int placeId, AdData adData, AdCallback adCallback) {
        if (context == null || adData == null || adCallback == null) {
            return null;
        }
        if (type == ADCardType.SWIPECARD) {
            return new FloatAdCard(
                    context, placeId, adData, adCallback);
        }
        return null;
    }

    public static AdCardView createCard(Context context,
                                        ADCardType type, AdData adData, boolean isFit) {
        AdLog.d("BaseCardView", "createAdCard -> " + type);
        if (context == null || adData == null) {
            return null;
        }

        if (type == ADCardType.SWIPEBIGCARD) {
            return new BigImageAdCardView(context, adData);
        } else if (type == ADCardType.SWIPESMALLCARD) {
            return new SmallAdCard(context, adData);
        } else if (type == ADCardType.SWIPENEWBIGCARD) {
            // Channel type 9 selects MopubCardView, 4 or 13 selects NativeAdCardView, and any
            // other value gets the type's default view; the banner branch repeats this with
            // BannerAdCardView as its default.
            if (adData.getChannelType() == 9) {
                return new MopubCardView(
                        context, adData);
            } else if (adData.getChannelType() == 4
                    || adData.getChannelType() == 13) {
                return new NativeAdCardView(
                        context, adData);
            } else {
                return new BigCardView(context, adData);
            }
        } else if (type == ADCardType.SWIPEBANNERCARD) {
            if (adData.getChannelType() == 9) {
                return new MopubCardView(
                        context, adData);
            } else if (adData.getChannelType() == 4
                    || adData.getChannelType() == 13) {
                return new NativeAdCardView(
                        context, adData);
            } else {
                return new BannerAdCardView(context, adData);
            }
        } else if (type == ADCardType.SWIPETRIGGERCARD) {
            return new TriggerAdCard(context, adData);
        }
        // Any type not matched above, including SWIPECARD in this overload, ends here with null.
        return null;
    }

    /**
     * No null or size check: the list, even when empty, goes straight to SmallCardList.
     */
    public static AdCardView createCardList(Context context,
                                            List<AdData> adDatas) {
        return new SmallCardList(
                context, adDatas);
    }

}
