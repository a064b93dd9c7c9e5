/*
 * Schedules in-stream video ads against the host's content player. Once started, it polls the
 * player's position on the main looper every 500 ms. When the content duration is first known, it
 * turns the configured ad breaks into a sorted map of cue times. checkCuePoints picks the break
 * that is due, loadAdBreak builds a DisplayAd for it, and the host calls play() once the break
 * manager holds an ad view. DisplayAd callbacks and stop() release the ad, post polling again and
 * report to the InStreamAdListener. The host should set the progress provider and listener before
 * startAutoRequestAd; destroy() nulls the context, so later callbacks only log.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.in2wow.sdk.util.MainHandler;

import logging.AdLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class InStreamAd
        implements ActivityStatusListener
{
    /**
     * Lead time in ms: checkCuePoints starts preparing a break once its cue point is fewer than
     * this many ms ahead of the content position.
     */
    public static final int AD_PREPARE_ADVANCE_TIME = 30000;
    public static final int CE_AD_BREAK_REMAIN_TIME_INVALID = -1;
    public static final int CE_AD_REMAIN_TIME_INVALID = -1;
    public static final int CE_CURRENT_AD_NUM_INVALID = -1;
    public static final int CE_TOTAL_AD_NUM_INVALID = -1;
    private Context context = null;
    private String placement = null;
    private DisplayAd displayAd = null;
    private ViewGroup container = null;
    private Handler handler = null;
    private CEContentProgressProvider contentProvider = null;
    private CEAdSize adSize = null;
    private InStreamAdListener adListener = null;
    private View dismissView = null;
    /**
     * Cue times in ms copied from cuePointMap's keys, so they are sorted ascending. It may be one
     * entry shorter than the map, because pollContent can drop the next-to-last time. It is null
     * until the first load attempt.
     */
    private List<Long> cuePoints = null;
    private List<CEAdBreak> adBreaks = null;
    /**
     * Set only once a positive duration has been read. While false, pollContent rebuilds the map
     * on every poll.
     */
    private boolean cuePointsLoaded = false;
    private boolean testMode = false;
    private boolean adPlaying = false;
    private long adKey = -1L;
    /**
     * Lets reportRequestResult report only the first result of each startAutoRequestAd call, which
     * clears it again.
     */
    private boolean requestSent = false;
    /**
     * Once set, pollContent returns at once and onActivityResume no longer posts polling, so this
     * instance stops looking for cue points.
     */
    private boolean adError = false;
    private boolean autoRequestStarted = false;
    private RequestInfo requestInfo = null;
    /**
     * Lets the anonymous listener pass the outer instance to InStreamAdListener.
     */
    private InStreamAd self = this;
    private AdBreakMgr adBreakMgr = null;
    /**
     * Cue times added by play(). pollContent stops once this set is as large as cuePoints.
     */
    private HashSet<Long> playedCuePoints = null;
    /**
     * Used as a weak set of views; the string value carries nothing. Views are held weakly and are
     * registered again with each new DisplayAd.
     */
    private WeakHashMap<View, String> obstructions = null;
    /**
     * Cue times already requested while no ready ad existed, so that each 500 ms poll does not
     * send the same request again.
     */
    private HashSet<Long> requestedCuePoints = null;
    private Map<String, Object> adParams = null;
    /**
     * Maps a cue time to its break. pollContent adds to it with putAll, so a preroll at 0 added
     * while the duration was still 0 stays in it.
     */
    private TreeMap<Long, CEAdBreak> cuePointMap = null;
    /**
     * Content position captured in play(). It is handed to the DisplayAd there and again in
     * onPlayNow.
     */
    private long cuePointProgressTime = -1L;
    /**
     * It is -1 before the first load attempt and 0 while the player is not ready.
     */
    private long contentTotalDuration = -1L;
    /**
     * Each run polls once, and pollContent posts it again after 500 ms. Callers remove pending
     * runs before posting so that two chains never run.
     */
    private Runnable checkTask = new Runnable()
    {
        public void run()
        {
            InStreamAd.this.pollContent();
        }
    };
    private DisplayAd.InStreamListener displayListener = new DisplayAd.InStreamListener()
    {
        public void didClick(DisplayAd ad)
        {
            if (context == null)
            {
                AdLogger.log("INSTREAM_AD", self + "didClick(), context is null");
                return;
            }
            if (adListener != null) {
                adListener.onAdClicked(self);
            }
        }

        // Normal end of an ad: releaseAd removes the views and resets the break manager, and
        // polling restarts so the next cue point can be found.
        public void didDismiss(DisplayAd ad)
        {
            if (context == null)
            {
                AdLogger.log("INSTREAM_AD", self + "didDismiss(), context is null");
                return;
            }
            AdLogger.log("INSTREAM_AD", InStreamAd.this + "InStream Ad didDismiss");
            releaseAd();
            handler.post(checkTask);
            if (adListener != null) {
                adListener.onAdDismissed(self);
            }
        }

        public void didPresent(DisplayAd ad)
        {
            if (context == null)
            {
                AdLogger.log("INSTREAM_AD", self + "didPresent(), context is null");
                return;
            }
            AdLogger.log("INSTREAM_AD", InStreamAd.this + "InStream Ad didPresent");
            if (adListener != null) {
                adListener.onAdDisplay(self);
            }
        }

        public void didPresent(DisplayAd ad, boolean flag)
        {
        }

        public void didViewableImpression(DisplayAd ad)
        {
        }

        // Skip path: it clears adPlaying and removes only the dismiss view before destroying the
        // DisplayAd and restarting polling.
        public void onDismiss(DisplayAd ad)
        {
            if (context == null)
            {
                AdLogger.log("INSTREAM_AD", self + "onDismiss(), context is null");
                return;
            }
            AdLogger.log("INSTREAM_AD", InStreamAd.this + "InStream Ad onDismiss");
            adPlaying = false;
            if (dismissView != null) {
                container.removeView(dismissView);
            }
            displayAd.destroy();
            handler.post(checkTask);
            if (adListener != null) {
                adListener.onAdSkipped(self);
            }
        }

        public void onError(DisplayAd ad, AdError error)
        {
            if (context == null)
            {
                AdLogger.log("INSTREAM_AD", self + "onError(), context is null");
                return;
            }
            AdLogger.log("INSTREAM_AD", InStreamAd.this + "InStream Ad onError: " + error);
            // The resume position stays -1 without a provider. The render error 111 is reported
            // only if no result was sent yet.
            long duration = -1L;
            if (contentProvider != null) {
                duration = contentProvider.getContentTotalDuration();
            }
            reportRequestResult(duration, 111);
            if (adListener != null)
            {
                adListener.onAdError(self, buildAdError(placement, 111, testMode));
                adListener.onRequestContentResume(self, duration);
            }
        }

        // Hands the loaded ad to the break manager, whose ad view checkCuePoints and play() test
        // later.
        public void onLoad(DisplayAd ad)
        {
            adBreakMgr.setLoadedAd(ad);
        }

        public void onPlayNow(DisplayAd ad)
        {
            if (context == null)
            {
                AdLogger.log("INSTREAM_AD", self + "onPlayNow(), context is null");
                return;
            }
            AdLogger.log("INSTREAM_AD", InStreamAd.this + "InStream Ad onPlayNow");
            if (adBreakMgr != null)
            {
                displayAd.setCuePointProgressTime(cuePointProgressTime);
            }
        }
    };

    /**
     * The placement is stored on a fresh RequestInfo, from which initialize reads it back.
     */
    @Deprecated
    public InStreamAd(Context context, String placement, Map<String, Object> params, ViewGroup container)
    {
        RequestInfo info = new RequestInfo();
        info.setPlacement(placement);
        initialize(context, params, container, info);
    }

    /**
     * With a null info, the placement argument is dropped: initialize then sets placement to null.
     */
    @Deprecated
    public InStreamAd(Context context, String placement, Map<String, Object> params, ViewGroup container, RequestInfo info)
    {
        if (info != null) {
            info.setPlacement(placement);
        }
        initialize(context, params, container, info);
    }

    /**
     * The placement is taken from info.getPlacement(); a null info leaves it null.
     */
    public InStreamAd(Context context, Map<String, Object> params, ViewGroup container, RequestInfo info)
    {
        initialize(context, params, container, info);
    }

    /**
     * Replaces the CE_CUE_POINT targeting with one matching the cue type: 1 gives PREROLL, 2 to 4
     * give MIDROLL and 5 gives POSTROLL. Any other type returns after the removal, so the request
     * carries no cue targeting. requestInfo must be non-null, which resetRequestInfo ensures
     * before the call.
     */
    private void applyCuePointTargeting(int cueType)
    {
        if (requestInfo.getTargeting() != null) {
            requestInfo.getTargeting().remove("CE_CUE_POINT");
        }
        CETargeting targeting = new CETargeting();
        switch (cueType)
        {
            case 1:
                targeting.equal("PREROLL");
                break;
            case 2:
            case 3:
            case 4:
                targeting.equal("MIDROLL");
                break;
            case 5:
                targeting.equal("POSTROLL");
                break;
            default:
                return;
        }
        requestInfo.addTargeting("CE_CUE_POINT", targeting);
    }

    /**
     * Maps an error code to an AdError with a readable message, and any unknown code becomes 103,
     * No Fill. For example, test mode, placement "x" and code 111 give "Request Test AD(x), AD
     * render error".
     */
    private AdError buildAdError(String placementName, int code, boolean testMode)
    {
        if (placementName == null) {
            placementName = "null";
        }
        String str;
        if (testMode) {
            str = "Test ";
        } else {
            str = "";
        }
        switch (code)
        {
        case 102:
            return new AdError(102, String.format("Request %sAD(%s), Config not ready", str, placementName));
        case 107:
            return new AdError(107, String.format("Request %sAD(%s), Ad Not Serving Error", str, placementName));
        case 110:
            return new AdError(110, String.format("Request %sAD(%s), Parameter error", str, placementName));
        case 111:
            return new AdError(111, String.format("Request %sAD(%s), AD render error", str, placementName));
        default:
            return new AdError(103, String.format("Request %sAD(%s), No Fill Error", str, placementName));
        }
    }

    /**
     * Polls for the ad break due at the given content position in ms, among the sorted cue points
     * and the played ones. Comparing with loadedCueTime, the cue time of the break already loaded,
     * avoids reloading that break, because loadAdBreak destroys the current DisplayAd.
     */
    private void checkCuePoints(long position, List<Long> sortedCuePoints, HashSet<Long> played, long loadedCueTime)
    {
        // An unready config falls through and polling goes on. A config that is ready but not
        // serving ends polling through adError and reports 107.
        if ((I2WAPI.isConfigReady(context)) && (!I2WAPI.isAdServing(context)))
        {
            AdLogger.log("INSTREAM_AD", this + "Ad not serving error");
            adError = true;
            if (adListener != null) {
                adListener.onAdError(self, buildAdError(placement, 107, testMode));
            }
            return;
        }
        AdLogger.log("INSTREAM_AD", "Content current position: " + position);
        if (position < 0L) {
            return;
        }
        // For the cues [0, 60000, 120000], position 45000 gives index 1, and position 130000 gives
        // index 2, the last cue, already passed.
        int i = findCuePointIndex(position, sortedCuePoints);
        if (i < 0) {
            return;
        }
        long cueTime = sortedCuePoints.get(i).longValue();
        // True only when the position equals the cue or lies beyond the last cue, since the index
        // is the first cue at or after the position.
        if (position >= cueTime)
        {
            if (!played.contains(Long.valueOf(cueTime)))
            {
                requestInfo.setCuePointTime(cueTime);
                if (loadedCueTime != cueTime) {
                    loadAdBreak(i, 0L);
                }
                // With no ad view yet, a ready ad is requested on every poll, while a cue with no
                // ready ad is requested only once.
                if (adBreakMgr.getAdView() == null)
                {
                    if (I2WAPI.hasReadyAd(context, requestInfo))
                    {
                        displayAd.requestAd(false, adKey, requestInfo);
                        return;
                    }
                    if (!requestedCuePoints.contains(Long.valueOf(cueTime)))
                    {
                        requestedCuePoints.add(Long.valueOf(cueTime));
                        displayAd.requestAd(false, adKey, requestInfo);
                        return;
                    }
                }
            }
        }
        else if ((i != 0) && (!played.contains(sortedCuePoints.get(i - 1))))
        {
            // The previous cue point has been passed but not played yet
            long previousCueTime = sortedCuePoints.get(i - 1).longValue();
            // For the cues [0, 60000, 120000] at position 70000, the index is 2 and an unplayed
            // 60000 is loaded here. At position 45000, an unplayed preroll at 0 is loaded.
            requestInfo.setCuePointTime(previousCueTime);
            if (loadedCueTime != previousCueTime) {
                loadAdBreak(i - 1, 0L);
            }
            if (adBreakMgr.getAdView() == null)
            {
                if (I2WAPI.hasReadyAd(context, requestInfo))
                {
                    displayAd.requestAd(false, adKey, requestInfo);
                    return;
                }
                if (!requestedCuePoints.contains(Long.valueOf(previousCueTime)))
                {
                    requestedCuePoints.add(Long.valueOf(previousCueTime));
                    displayAd.requestAd(false, adKey, requestInfo);
                    return;
                }
            }
        }
        else if (cueTime > position)
        {
            // Prepare the upcoming ad break shortly before its cue point
            long leadTime = cueTime - position;
            // The lead time goes to the DisplayAd, so cue 60000 at position 45000 loads with 15000.
            if ((leadTime < AD_PREPARE_ADVANCE_TIME) && (loadedCueTime != cueTime) && (!played.contains(Long.valueOf(cueTime))))
            {
                loadAdBreak(i, leadTime);
                return;
            }
        }
    }

    /**
     * Turns the breaks into cue times in ms for the given duration. Type 1 is placed at 0, type 2
     * at every multiple of its first mid parameter, type 3 at its absolute times, type 4 at
     * percentages of the duration and type 5 at the duration. Breaks without a cue point are
     * skipped, and a duration of 0 or less yields only the preroll.
     */
    private TreeMap<Long, CEAdBreak> buildCuePointMap(long duration, List<CEAdBreak> breaks)
    {
        TreeMap map = new TreeMap();
        Iterator<Long> midParamIterator;
        if (breaks != null)
        {
            for (CEAdBreak adBreak : breaks)
            {
                CECuePoint cuePoint = adBreak.getCuePoint();
                if (cuePoint != null) {
                    switch (cuePoint.getType())
                    {
                    default: 
                        break;
                    case 1: 
                        // Preroll and postroll overwrite any break already at their time, while
                        // the mid types keep the first break stored at a time.
                        map.put(Long.valueOf(0L), adBreak);
                        break;
                    case 2: 
                        if ((cuePoint.getMidParams() == null) || (duration <= 0L)) {
                            break;
                        }
                        long interval = cuePoint.getMidParams().get(0).longValue();
                        // An interval of 30000 with a duration of 100000 gives the cues 30000,
                        // 60000 and 90000. An interval longer than the duration gives none.
                        if ((interval > 0L) && (interval <= duration))
                        {
                            long i = duration / interval;
                            int j = 0;
                            while (j < i)
                            {
                                long cueTime = (j + 1) * interval;
                                if ((!map.containsKey(Long.valueOf(cueTime))) && (cueTime <= duration)) {
                                    map.put(Long.valueOf(j * interval + interval), adBreak);
                                }
                                j += 1;
                            }
                        }
                        break;
                    case 3: 
                        if ((cuePoint.getMidParams() == null) || (duration <= 0L)) {
                            break;
                        }
                        midParamIterator = cuePoint.getMidParams().iterator();
                        while (midParamIterator.hasNext())
                        {
                            Long cueTime = midParamIterator.next();
                            if ((!map.containsKey(cueTime)) && (cueTime.longValue() <= duration)) {
                                map.put(cueTime, adBreak);
                            }
                        }
                        break;
                    case 4: 
                        if ((cuePoint.getMidParams() == null) || (duration <= 0L)) {
                            break;
                        }
                        midParamIterator = cuePoint.getMidParams().iterator();
                        while (midParamIterator.hasNext())
                        {
                            // The percent is divided by 100.0 and truncated: 33 of 100001 gives
                            // 33000.
                            long cueTime = (long)(duration * (midParamIterator.next().longValue() / 100.0D));
                            if ((!map.containsKey(Long.valueOf(cueTime))) && (cueTime <= duration)) {
                                map.put(Long.valueOf(cueTime), adBreak);
                            }
                        }
                        break;
                    case 5: 
                        if (duration > 0L) {
                            map.put(Long.valueOf(duration), adBreak);
                        }
                        break;
                    }
                }
            }
        }
        return map;
    }

    // Index of the first cue point at or after the position, else the last index
    private int findCuePointIndex(long position, List<Long> sortedCuePoints)
    {
        // Returns -1 for a null or empty list. For [0, 60000], position 0 gives 0.
        int i = -1;
        if (sortedCuePoints != null)
        {
            for (int j = 0; j < sortedCuePoints.size(); j++)
            {
                if (position <= sortedCuePoints.get(j).longValue()) {
                    return j;
                }
                i = j;
            }
        }
        return i;
    }

    private void initialize(Context context, Map<String, Object> params, ViewGroup container, RequestInfo info)
    {
        this.context = context;
        if (info != null) {
            placement = info.getPlacement();
        } else {
            placement = null;
        }
        if (params == null) {
            params = new HashMap();
        }
        adParams = params;
        this.container = container;
        // The context must not be null. Polling and all posted callbacks run on the main looper.
        handler = new MainHandler(context.getMainLooper());
        playedCuePoints = new HashSet();
        requestedCuePoints = new HashSet();
        adBreakMgr = new AdBreakMgr(this);
        cuePointMap = new TreeMap();
        // In this class, test mode only changes the text of error messages. The ad key is created
        // once for each instance and is sent with every request and report.
        testMode = I2WAPI.isTestMode(context);
        adKey = I2WAPI.createAdKey(context);
        obstructions = new WeakHashMap();
        requestInfo = info;
        // With a null info, placement is null and a fresh RequestInfo is created here.
        resetRequestInfo();
    }

    /**
     * Replaces the current DisplayAd with a new one for the break at the given cuePoints index.
     * prepareTime is 0 when the break is due now, or the lead in ms when it is prepared ahead.
     */
    private void loadAdBreak(int index, long prepareTime)
    {
        if ((index < 0) || (cuePoints == null)) {
            return;
        }
        if (adBreaks == null) {
            adBreaks = I2WAPI.getAdBreaks(context, placement);
        }
        // The index points into cuePoints, and that time must be a key in cuePointMap.
        CEAdBreak adBreak = cuePointMap.get(cuePoints.get(index));
        // The break manager is cleared before it gets the new break and cue time, which
        // checkCuePoints later reads as the loaded cue time.
        adBreakMgr.reset();
        adBreakMgr.setAdBreak(adBreak);
        adBreakMgr.setCuePointTime(cuePoints.get(index).longValue());
        if (displayAd != null)
        {
            displayAd.destroy();
            displayAd = null;
        }
        // The host's params are copied first, so the fixed flags below override them, while
        // SILENT_START is only filled in when absent.
        HashMap properties = new HashMap();
        properties.putAll(adParams);
        if (!properties.containsKey("SILENT_START")) {
            properties.put("SILENT_START", Boolean.valueOf(false));
        }
        properties.put("HIDE_WIFITAG", Boolean.valueOf(true));
        properties.put("AUTO_PLAY", Boolean.valueOf(true));
        properties.put("VIDEO_AUTO_REPEAT", Boolean.valueOf(false));
        properties.put("HIDE_AD_SPONSOR_ICON", Boolean.valueOf(true));
        properties.put("IN_STREAM_AD", Boolean.valueOf(true));
        // Uses the same type-1 test that play() uses to add the dismiss view and releaseAd uses to
        // remove it.
        if ((dismissView != null) && (adBreak.getType() == 1)) {
            properties.put(AdProperty.HIDE_NON_SKIPPABLE_BUTTON, Boolean.valueOf(true));
        }
        // Resets the timeout to 0 and sets the placement again on every load, before the cue
        // targeting is applied.
        resetRequestInfo();
        if (adBreak.getCuePoint() != null) {
            applyCuePointTargeting(adBreak.getCuePoint().getType());
        }
        displayAd = new DisplayAd(context, properties, adBreak, prepareTime, true, requestInfo);
        displayAd.setInStreamListener(displayListener);
        displayAd.setAdSize(adSize);
        displayAd.setIsVideoAutoRepeat(false);
        displayAd.useSpeaker();
        displayAd.setDismissView(dismissView);
        // The old DisplayAd was destroyed, so every obstruction is registered again with the new
        // one.
        registerObstructions();
    }

    /**
     * The early returns below do not post checkTask again, so polling pauses until didDismiss,
     * onDismiss, stop, onActivityResume or startAutoRequestAd posts it.
     */
    private void pollContent()
    {
        try
        {
            if ((adPlaying) || (context == null) || (adBreakMgr.isPlaying()) || (contentProvider == null)) {
                return;
            }
            if (adError) {
                return;
            }
            // Stops when the only break is a preroll and one cue was played, or when every loaded
            // cue point was played.
            if (((adBreaks != null) && (adBreaks.size() == 1) && (adBreaks.get(0).getCuePoint() != null) && (adBreaks.get(0).getCuePoint().getType() == 1) && (playedCuePoints.size() == 1))
                    || ((cuePointsLoaded) && (cuePoints.size() == playedCuePoints.size()))) {
                return;
            }
            long position;
            // A position of 0 while the player is not ready lets a preroll fire before playback.
            // After the first play, an unready player gives -1, which checkCuePoints ignores.
            if (contentProvider.isContentPlayerReady()) {
                position = contentProvider.getContentCurrentPosition();
            } else {
                position = 0L;
            }
            if ((!playedCuePoints.isEmpty()) && (!contentProvider.isContentPlayerReady())) {
                position = -1L;
            }
            // Tried on every poll until a positive duration is read. With a duration of 0, the map
            // gets at most a preroll at 0.
            if ((!cuePointsLoaded) && (I2WAPI.isConfigReady(context)) && (I2WAPI.isAdServing(context)))
            {
                if (adBreaks == null) {
                    adBreaks = I2WAPI.getAdBreaks(context, placement);
                }
                long duration;
                if (contentProvider.isContentPlayerReady()) {
                    duration = contentProvider.getContentTotalDuration();
                } else {
                    duration = 0L;
                }
                contentTotalDuration = duration;
                cuePointMap.putAll(buildCuePointMap(contentTotalDuration, adBreaks));
                cuePoints = new ArrayList(Arrays.asList(cuePointMap.keySet().toArray(new Long[cuePointMap.size()])));
                if (contentTotalDuration > 0L)
                {
                    cuePointsLoaded = true;
                    if (cuePoints.size() <= 0)
                    {
                        AdLogger.log("INSTREAM_AD", this + "Cue point config not ready");
                        reportRequestResult(contentProvider.getContentTotalDuration(), 102);
                        if (adListener != null) {
                            adListener.onAdError(self, buildAdError(placement, 102, testMode));
                        }
                        return;
                    }
                    reportRequestResult(contentProvider.getContentTotalDuration(), 1);
                    // Drop the cue point right before the last one when they are less than a second apart
                    if ((cuePoints.size() > 2) && (cuePoints.get(cuePoints.size() - 1).longValue() - cuePoints.get(cuePoints.size() - 2).longValue() < 1000L)) {
                        cuePoints.remove(cuePoints.size() - 2);
                    }
                    if (adListener != null) {
                        adListener.onCuePointsReady(self);
                    }
                }
            }
            // When the config was not ready, cuePoints is still null, so findCuePointIndex returns
            // -1 and nothing happens.
            checkCuePoints(position, cuePoints, playedCuePoints, adBreakMgr.getCuePointTime());
            handler.postDelayed(checkTask, 500L);
        }
        catch (Exception e)
        {
            // An exception skips the repost, so polling stops.
            Log.e("INSTREAM_AD", e.getMessage(), e);
        }
    }

    /**
     * Needs a non-null displayAd.
     */
    private void registerObstructions()
    {
        Iterator<View> iterator = obstructions.keySet().iterator();
        while (iterator.hasNext())
        {
            View view = iterator.next();
            displayAd.registerViewObstruction(view);
        }
    }

    /**
     * Undoes what play() added: the ad view, and the dismiss view only for a type-1 break. It then
     * stops and destroys the DisplayAd and resets the break manager.
     */
    private void releaseAd()
    {
        adPlaying = false;
        if (container != null)
        {
            if ((dismissView != null) && (adBreakMgr.getAdBreak() != null) && (adBreakMgr.getAdBreak().getType() == 1)) {
                container.removeView(dismissView);
            }
            if (adBreakMgr.getAdView() != null) {
                container.removeView(adBreakMgr.getAdView());
            }
        }
        if (displayAd != null)
        {
            displayAd.stop();
            displayAd.destroy();
            displayAd = null;
        }
        adBreakMgr.reset();
    }

    /**
     * Sends one report for each auto-request cycle. For example, after code 1 was sent, a later
     * render error 111 is not reported.
     */
    private void reportRequestResult(long duration, int code)
    {
        if (requestSent) {
            return;
        }
        requestSent = true;
        I2WAPI.reportInStreamRequest(context, placement, duration, adKey, code, requestInfo);
    }

    /**
     * Overwrites the placement even when this instance's placement is null.
     */
    private void resetRequestInfo()
    {
        if (requestInfo == null) {
            requestInfo = new RequestInfo();
        }
        requestInfo.setPlacement(placement);
        requestInfo.setTimeout(0L);
    }

    public void contentComplete()
    {
        if (context == null)
        {
            AdLogger.log("INSTREAM_AD", this + "contentComplete(), context is null");
            return;
        }
        AdLogger.log("INSTREAM_AD", this + "contentComplete()");
        // Runs only when the last cue equals the total duration. Passing the duration as the
        // position counts that cue as reached without waiting for the next poll.
        if ((cuePoints != null) && (cuePoints.size() > 0) && (contentTotalDuration == cuePoints.get(cuePoints.size() - 1).longValue())) {
            checkCuePoints(contentTotalDuration, cuePoints, playedCuePoints, adBreakMgr.getCuePointTime());
        }
    }

    /**
     * Nulling the context and listener makes later callbacks, pollContent and play() return early.
     */
    public void destroy()
    {
        AdLogger.log("INSTREAM_AD", this + "destroy()");
        handler.removeCallbacks(checkTask);
        releaseAd();
        context = null;
        adListener = null;
    }

    public long getAdBreakRemainTime()
    {
        AdLogger.log("INSTREAM_AD", this + "getAdBreakRemainTime(): " + adBreakMgr.getAdBreakRemainTime());
        return adBreakMgr.getAdBreakRemainTime();
    }

    public long getAdRemainTime()
    {
        AdLogger.log("INSTREAM_AD", this + "getAdRemainTime(): " + adBreakMgr.getAdRemainTime());
        return adBreakMgr.getAdRemainTime();
    }

    public List<Long> getCuePoints()
    {
        StringBuilder builder = new StringBuilder().append(this).append("getCuePoints(): ");
        String str;
        if (cuePoints != null) {
            str = cuePoints.toString();
        } else {
            str = "null";
        }
        AdLogger.log("INSTREAM_AD", builder.append(str).toString());
        // Returns a copy, which is an empty list before cue points load, so changes by the host do
        // not reach this instance.
        return cuePoints != null ? new ArrayList(cuePoints) : new ArrayList();
    }

    public int getCurrentAdNum()
    {
        AdLogger.log("INSTREAM_AD", this + "getCurrentAdNum(): " + adBreakMgr.getCurrentAdNum());
        return adBreakMgr.getCurrentAdNum();
    }

    public JSONObject getExtra()
    {
        if (displayAd != null) {
            return displayAd.getExtra();
        }
        return null;
    }

    public RequestInfo getRequestInfo()
    {
        return requestInfo;
    }

    public int getTotalAdNum()
    {
        AdLogger.log("INSTREAM_AD", this + "getTotalAdNum(): " + adBreakMgr.getTotalAdNum());
        return adBreakMgr.getTotalAdNum();
    }

    /**
     * Only polling stops; the ad itself is not paused here.
     */
    public void onActivityPause()
    {
        AdLogger.log("INSTREAM_AD", this + "Activity Pause, Ad Playing: " + adPlaying);
        handler.removeCallbacks(checkTask);
    }

    public void onActivityResume()
    {
        AdLogger.log("INSTREAM_AD", this + "Activity Resume, Ad Playing: " + adPlaying);
        handler.removeCallbacks(checkTask);
        // Pending runs are removed first, so that resuming never starts a second poll chain.
        if ((!adPlaying) && (context != null) && (adListener != null) && (!adError)) {
            handler.post(checkTask);
        }
    }

    /**
     * The host calls this once a break is ready. Without an ad view or container, it reports a
     * render error and asks the host to resume content at 0.
     */
    public void play()
    {
        if (adBreakMgr.isPlaying())
        {
            AdLogger.log("INSTREAM_AD", this + "play(), ad played");
            return;
        }
        if (context == null)
        {
            AdLogger.log("INSTREAM_AD", this + "play(), context is null");
            return;
        }
        AdLogger.log("INSTREAM_AD", this + "play()");
        if ((adBreakMgr.getAdView() != null) && (container != null))
        {
            // Marks the break as playing, so a second play call returns early. Without an ad view
            // the break stays unplayed and polling goes on.
            adBreakMgr.startPlaying();
            handler.removeCallbacks(checkTask);
            if (displayAd != null)
            {
                if (contentProvider != null)
                {
                    cuePointProgressTime = contentProvider.getContentCurrentPosition();
                    // For a cue of type 5, the total duration is sent as progress instead of the
                    // live position.
                    if ((adBreakMgr.getAdBreak() != null) && (adBreakMgr.getAdBreak().getCuePoint() != null) && (adBreakMgr.getAdBreak().getCuePoint().getType() == 5)) {
                        cuePointProgressTime = contentTotalDuration;
                    }
                    displayAd.setCuePointProgressTime(cuePointProgressTime);
                }
                displayAd.play();
            }
            adPlaying = true;
            container.addView(adBreakMgr.getAdView());
            // The played cue is the cue time loadAdBreak stored in the break manager.
            playedCuePoints.add(Long.valueOf(adBreakMgr.getCuePointTime()));
            if ((dismissView != null) && (adBreakMgr.getAdBreak() != null) && (adBreakMgr.getAdBreak().getType() == 1)) {
                container.addView(dismissView);
            }
        }
        else if (adListener != null)
        {
            adListener.onAdError(self, buildAdError(placement, 111, testMode));
            adListener.onRequestContentResume(self, 0L);
        }
    }

    /**
     * Views go into the weak set, where duplicates collapse. They are registered at once if a
     * DisplayAd exists, or else at the next loadAdBreak.
     */
    public void registerFriendlyObstruction(List<View> views)
    {
        AdLogger.log("INSTREAM_AD", this + "registerFriendlyObstruction(" + views + ")");
        if ((views == null) || (views.size() <= 0)) {
            return;
        }
        Iterator<View> iterator = views.iterator();
        while (iterator.hasNext())
        {
            View view = iterator.next();
            obstructions.put(view, "");
        }
        if (displayAd != null) {
            registerObstructions();
        }
    }

    /**
     * Takes effect at the next loadAdBreak, through setDismissView and the skip-button flag, and
     * when play() adds the view.
     */
    public void registerViewForDismiss(View view)
    {
        AdLogger.log("INSTREAM_AD", this + "registerViewForDismiss(" + view + ")");
        dismissView = view;
    }

    public void setAdListener(InStreamAdListener listener)
    {
        AdLogger.log("INSTREAM_AD", this + "setAdListener(" + listener + ")");
        adListener = listener;
    }

    /**
     * Resizes the current ad, and later loads use the new size.
     */
    public void setAdSize(CEAdSize size)
    {
        StringBuilder builder = new StringBuilder().append(this).append("setAdSize(");
        String str;
        if (size != null) {
            str = "width: " + size.getWidth() + ", height: " + size.getHeight();
        } else {
            str = "null";
        }
        AdLogger.log("INSTREAM_AD", builder.append(str).append(")").toString());
        adSize = size;
        if (displayAd != null) {
            displayAd.resize(adSize);
        }
    }

    public void setContentProgressProvider(CEContentProgressProvider provider)
    {
        AdLogger.log("INSTREAM_AD", this + "setContentProgressProvider(" + provider + ")");
        contentProvider = provider;
    }

    /**
     * The info must be non-null. It keeps its own placement, but the next loadAdBreak sets it to
     * this instance's placement.
     */
    public void setRequestInfo(RequestInfo info)
    {
        requestInfo = info;
        if (requestInfo.getPlacement() != null) {
            return;
        }
        requestInfo.setPlacement(placement);
    }

    /**
     * Entry point of polling. Without a provider or container, it reports 110 and never polls.
     */
    public void startAutoRequestAd()
    {
        if ((contentProvider == null) || (container == null))
        {
            AdLogger.log("INSTREAM_AD", this + "startAutoRequestAd() but content process provider is null or container is null");
            long duration;
            if (contentProvider != null) {
                duration = contentProvider.getContentTotalDuration();
            } else {
                duration = -1L;
            }
            reportRequestResult(duration, 110);
            if (adListener != null) {
                adListener.onAdError(self, buildAdError(placement, 110, testMode));
            }
            return;
        }
        AdLogger.log("INSTREAM_AD", this + "startAutoRequestAd()");
        requestSent = false;
        if (!autoRequestStarted)
        {
            autoRequestStarted = true;
            // Registered only once, so repeated starts do not register the listener again.
            I2WAPI.registerActivityStatusListener(context, this);
        }
        handler.removeCallbacks(checkTask);
        pollContent();
    }

    /**
     * Ends a playing ad on request of the host and restarts polling unless destroy() already ran.
     */
    public void stop()
    {
        synchronized (this)
        {
            if (!adBreakMgr.isPlaying())
            {
                AdLogger.log("INSTREAM_AD", this + "stop(), ad does not play");
            }
            else
            {
                handler.removeCallbacks(checkTask);
                releaseAd();
                if (context == null)
                {
                    AdLogger.log("INSTREAM_AD", this + "stop(), context is null");
                }
                else
                {
                    AdLogger.log("INSTREAM_AD", this + "stop()");
                    handler.post(checkTask);
                }
            }
        }
    }

    /**
     * Prefix of every log line: the thread id, ad key, progress time, duration, loaded flag and
     * context hash.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder().append("tid[").append(Thread.currentThread().getId()).append("]").append("Key[").append(adKey).append("]").append("CPPT[").append(cuePointProgressTime).append("]").append("CTD[").append(contentTotalDuration).append("]").append("CCP[").append(cuePointsLoaded).append("]").append("CTX[");
        Object contextHash;
        if (context != null) {
            contextHash = Integer.valueOf(context.hashCode());
        } else {
            contextHash = "null";
        }
        return builder.append(contextHash).append("]=> ").toString();
    }

    /** Hears an InStreamAd's cue points, its ads' display, click, end and skip, errors and content resume. */
    public interface InStreamAdListener
    {
        void onCuePointsReady(InStreamAd ad);

        void onAdDisplay(InStreamAd ad);

        void onAdClicked(InStreamAd ad);

        void onAdDismissed(InStreamAd ad);

        void onAdSkipped(InStreamAd ad);

        void onAdError(InStreamAd ad, AdError error);

        /**
         * The position is the total duration after a render error in a DisplayAd, and 0 when
         * play() finds no ad view.
         */
        void onRequestContentResume(InStreamAd ad, long position);
    }

    /** The host's content player, as an InStreamAd sees it: ready or not, its position and duration in ms. */
    public interface CEContentProgressProvider
    {
        boolean isContentPlayerReady();

        long getContentCurrentPosition();

        /**
         * Read when cue points load; it must be positive for any mid or post cue point to exist.
         */
        long getContentTotalDuration();
    }
}
