/*
 * Keeps a queue of up to limit fresh AdMob native ads for one slot position. requestLoad posts
 * message 0 to a background handler thread. handleMessage works out how many fresh ads are missing
 * and posts message 2 with that count, and loadAd starts one AdLoader request per message. Each
 * request ends in a load callback, a failure callback or the main-thread timeout. Loads and
 * failures both go through onRequestFinished, which reports the result and posts message 2 for the
 * next ad until the count runs out. The shared loading flag stops a new round from starting while
 * one is running. takeReadyAd hands out the first fresh ad and may start a refill.
 */
package com.nortavel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dcmobile.AdData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NativeAdLoader extends AdLoaderBase implements Handler.Callback {
	/**
	 * Built once in the constructor, then used to build each request's options.
	 */
	private NativeAdOptions.Builder adOptions;
	/**
	 * Loaded ads waiting to be handed out, oldest first; the load listeners add to it and
	 * takeReadyAd and countValid drain it, with each compound step locking the list itself.
	 */
	private final List<NativeAdAdapter> adQueue = Collections.synchronizedList(new LinkedList<NativeAdAdapter>());
	/**
	 * Elapsed-realtime stamp taken right after a request is sent, used for the load duration
	 * report.
	 */
	private long requestStartMs;
	private Handler workHandler;
	/**
	 * Target number of fresh ads to keep queued; it is 1 unless the four-argument constructor or
	 * setLimit changes it.
	 */
	private int limit;
	private String adUnitId;
	// Message 3 is posted when a request starts and fires if no ad arrived in time; it ends the load round
	private Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				// Clearing the flag lets the next requestLoad start a new round, even though the
				// timed-out request may still answer later.
				loading = false;
				AdLog.log(StringDecoder.decode(""), StringDecoder.decode("")
						+ listener);
				if (listener != null) {
					listener.onTimeout(StringDecoder.decode(""), extra);
					AdLog.log(StringDecoder.decode(""),
							StringDecoder.decode(""));
				}
				break;

			default:
				break;
			}
		};
	};

	public NativeAdLoader(Context context, int position, long timeoutMs) {
		super(context, position, timeoutMs);
		// The ad unit may be empty, in which case requestLoad reports failure instead of loading.
		this.adUnitId = AdUnitStore.get(context).getAdUnitId(position);
		AdLog.log(StringDecoder.decode(""), StringDecoder.decode("")
				+ position + StringDecoder.decode("") + adUnitId);
		buildOptions();
		limit = 1;
		// This background thread runs handleMessage for messages 0 and 2, which keeps the load
		// work off the main thread.
		HandlerThread handlerThread = new HandlerThread(StringDecoder.decode(""), Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		workHandler = new Handler(handlerThread.getLooper(), this);
	}

	public NativeAdLoader(Context context, int position, long timeoutMs, int initialLimit) {
		this(context, position, timeoutMs);
		// Replaces the default limit of 1 set by the other constructor.
		this.limit = initialLimit;
	}

	// Reports the result of one request (200 on success) and schedules the next one while any remain
	private void onRequestFinished(int remainingLoads, int resultCode) {
		AdImpressionReporter.reportLoad(context, this.position, resultCode, SystemClock.elapsedRealtime()
				- this.requestStartMs);
		// With 1 left, this was the last request of the round. For example, a round of 3 posts
		// message 2 with 2, then with 1, and the request made with 1 ends the round.
		if (remainingLoads <= 1) {
			this.loading = false;
			AdLog.log(StringDecoder.decode(""),
					StringDecoder.decode(""));
			if (resultCode == 200){
				return;
			}
			// Only a failed last request marks the loader as failed; earlier failures just move on
			// to the next request.
			this.failed = true;
			return;
		}
		// arg1 carries the count still to load into the next message 2.
		this.workHandler.obtainMessage(2, remainingLoads - 1, 0).sendToTarget();
	}

	private void loadAd(Message msg, final int remainingLoads) {
	
		AdLoader.Builder adLoader = null;
		try {
			adLoader = new AdLoader.Builder(this.context, this.adUnitId);
		} catch (Exception e) {

			// A builder that cannot be made ends the round at once, with no timeout and no report.
			this.loading = false;
			return;
		}
		// A new adapter is made for each request, and as the AdListener it routes AdMob failures
		// to the callback below.
		final NativeAdAdapter ad = new NativeAdAdapter(this.context, this.position);
		ad.setCallback(new NativeAdCallback() {
			@Override
			public void onClosed() {
			}

			@Override
			public void onFailedToLoad(int errorCode) {
				// The pending timeout is cancelled first so it cannot also fire for this request.
				timeoutHandler.removeMessages(3);
				NativeAdLoader.this.onRequestFinished(remainingLoads, errorCode);
				AdLog.log(StringDecoder.decode(""), StringDecoder.decode("")
						+ errorCode);
				AdLog.log(StringDecoder.decode(""), StringDecoder.decode("")
						+ listener);
				if (listener != null) {
					listener.onFailed(StringDecoder.decode(""), extra);
					AdLog.log(StringDecoder.decode(""),
							StringDecoder.decode(""));
				}
			}

			@Override
			public void onLeftApplication() {
			}

			@Override
			public void onLoaded() {
			}

			@Override
			public void onOpened() {
				AdEvents.reportOpen(NativeAdLoader.this.context, position);
				if (openCallback != null) {
					openCallback.onOpened();
				}
			}
		});
		NativeAppInstallAd.OnAppInstallAdLoadedListener installAdListener = new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
			@Override
			public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
				if (nativeAppInstallAd != null) {
					synchronized (adQueue) {
						AdLog.log(StringDecoder.decode(""),
								StringDecoder.decode(""));
						// The ad is stamped and queued under the queue lock, so a concurrent
						// countValid or takeReadyAd sees it only once its load time is set.
						ad.setNativeAd(new NativeAdWrapper(nativeAppInstallAd));
						adQueue.add(ad);
					}
					// Success is reported with code 200, which may post the next request of the
					// round.
					NativeAdLoader.this.onRequestFinished(remainingLoads, 200);
					AdLog.log(StringDecoder.decode(""), StringDecoder.decode(""));
					timeoutHandler.removeMessages(3);
					AdLog.log(StringDecoder.decode(""), StringDecoder.decode("")
							+ NativeAdLoader.this.listener);
					if (NativeAdLoader.this.listener != null) {
						NativeAdLoader.this.listener.onLoaded(StringDecoder.decode(""), extra);
						AdLog.log(StringDecoder.decode(""),
								StringDecoder.decode(""));
					}
				}
			}
		};
		adLoader.forAppInstallAd(installAdListener);
		NativeContentAd.OnContentAdLoadedListener contentAdListener = new NativeContentAd.OnContentAdLoadedListener() {
			@Override
			public void onContentAdLoaded(NativeContentAd nativeContentAd) {
				if (nativeContentAd != null) {
					synchronized (adQueue) {
						AdLog.log(StringDecoder.decode(""),
								StringDecoder.decode(""));
						ad.setNativeAd(new NativeAdWrapper(nativeContentAd));
						adQueue.add(ad);
					}
					// Same steps as the install listener, applied to content ads.
					onRequestFinished(remainingLoads, 200);
					AdLog.log(StringDecoder.decode(""), StringDecoder.decode(""));
					timeoutHandler.removeMessages(3);
					AdLog.log(StringDecoder.decode(""), StringDecoder.decode("")
							+ NativeAdLoader.this.listener);
					if (NativeAdLoader.this.listener != null) {
						NativeAdLoader.this.listener.onLoaded(StringDecoder.decode(""), extra);
						AdLog.log(StringDecoder.decode(""),
								StringDecoder.decode(""));
					}
				}
			}
		};
		adLoader.forContentAd(contentAdListener);
		AdLoader loader = adLoader.withAdListener(ad).withNativeAdOptions(this.adOptions.build()).build();
		if (loader != null) {
			this.loading = true;
			// The timeout is armed before the request is sent and removed by whichever load or
			// failure callback comes first.
			Message timeoutMsg = this.timeoutHandler.obtainMessage();
			timeoutMsg.what = 3;
			this.timeoutHandler.sendMessageDelayed(timeoutMsg, this.timeoutMs);
			AdLog.log(StringDecoder.decode(""),
					StringDecoder.decode(""));
			String contentUrl = AdSettings.get(this.context).getContentUrl(
					this.position);
			AdRequest.Builder requestBuilder = new AdRequest.Builder();
			// A content URL is added only when the settings hold one for this position.
			if (!TextUtils.isEmpty(contentUrl)) {
				requestBuilder.setContentUrl(contentUrl);
			}
			loader.loadAd(requestBuilder.build());
			// Stamped after loadAd returns, so the time spent inside that call is not part of the
			// reported duration.
			this.requestStartMs = SystemClock.elapsedRealtime();
		}
	}

	private void buildOptions() {
		this.adOptions = new NativeAdOptions.Builder();
		// Images are delivered as images rather than as bare URLs, and video starts muted.
		this.adOptions.setReturnUrlsForImageAssets(false);
		this.adOptions.setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE);
		this.adOptions.setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build());
	}
	public AdData takeReadyAd() {
		NativeAdAdapter selectedAd = null;
		synchronized (this.adQueue) {
			// Stale or null entries are dropped while searching, so the queue is trimmed up to the
			// first fresh ad.
			while (this.adQueue.size() > 0) {
				NativeAdAdapter obtainedAd = this.adQueue.remove(0);
				if (obtainedAd != null && obtainedAd.isFresh()){
					selectedAd = obtainedAd;
					break;
				}
			}
		}
		// When auto-load is on, a refill is requested whether or not an ad was found.
		if (AdSettings.get(this.context).isAutoLoad()){
			this.requestLoad();
		}
		String format;
		if (selectedAd == null){
			format = StringDecoder.decode("");
		}else{
			format = StringDecoder.decode("");
		}
		// Fill is reported on every call, with one of two labels depending on whether an ad was
		// found.
		AdImpressionReporter.reportFill(this.context, format, this.position);
		return selectedAd;
	}

	@Override
	public void setLimit(int newLimit) {
		// Negative limits are ignored; a limit of 0 is allowed and makes the next round load
		// nothing.
		if (newLimit < 0){
			return;
		}
		this.limit = newLimit;
		// The timeout is reread from settings, so a setLimit call also picks up a changed timeout.
		this.timeoutMs = AdSettings.get(this.context).getTimeoutMs(this.position);
	}

	@Override
	public void requestLoad() {
		AdLog.log(StringDecoder.decode(""), StringDecoder.decode(""));
		// When offline it returns without telling the listener, unlike the empty ad unit case.
		if (!NetworkChecker.isOnline(this.context)) {
			AdLog.log(StringDecoder.decode(""),
					StringDecoder.decode(""));
			return;
		}
		if (TextUtils.isEmpty(this.adUnitId)) {
			AdLog.log(StringDecoder.decode(""), StringDecoder.decode(""));
			if (this.listener != null) {
				this.listener.onFailed(StringDecoder.decode(""), this.extra);
			}
			return;
		}
		// The loading itself happens on the background thread through message 0.
		this.workHandler.obtainMessage(0).sendToTarget();
	}

	@Override
	public int countValid() {
		synchronized (this.adQueue) {
			Iterator<NativeAdAdapter> it = this.adQueue.iterator();
			int validCount = 0;
			while (it.hasNext()) {
				NativeAdAdapter adData = it.next();
				// Null and stale entries are removed as they are counted, so afterwards the queue
				// size equals the result.
				if (adData == null || !adData.isFresh()){
					it.remove();
				}else{
					validCount++;
				}
			}
			return validCount;
		}
	}

	@Override
	public int getLimit() {
		return this.limit;
	}

	@Override
	public Object takeAd() {
		return takeReadyAd();
	}

	// 0 starts a load round, 2 loads the count still missing (arg1)
	public boolean handleMessage(Message msg) {
		int countToLoad;
		switch (msg.what) {
		case 0:
			// Extra queued start messages are dropped, so repeated requestLoad calls collapse into
			// one round.
			this.workHandler.removeMessages(0);
			if (this.loading) {
				AdLog.log(StringDecoder.decode(""),
						StringDecoder.decode(""));
				return true;
			}
			this.loading = true;
			this.refreshing = true;
			// For example, limit 3 with 1 fresh ad queued asks for 2 more; countValid first drops
			// any stale ones.
			countToLoad = this.limit - countValid();
			if (countToLoad > 0) {
				this.workHandler.obtainMessage(2, countToLoad, 0).sendToTarget();
				return true;
			}
			AdLog.log(StringDecoder.decode(""),
					StringDecoder.decode(""));
			this.loading = false;
			return true;
		case 2:
			countToLoad = msg.arg1;
			// A count of zero or less ends the round without making a request.
			if (countToLoad > 0) {
				loadAd(msg, countToLoad);
				return true;
			}
			this.loading = false;
			AdLog.log(StringDecoder.decode(""),
					StringDecoder.decode(""));
			return true;
		}
		// Any other message code is left unhandled.
		return false;
	}
}
