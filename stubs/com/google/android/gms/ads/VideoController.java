/*
 * Stand-in for Google Mobile Ads' video controller (com.google.android.gms.ads): tells whether the
 * ad has a video; it plays none, so the callbacks are only kept. Not the real SDK.
 */
package com.google.android.gms.ads;

public class VideoController {
    private final boolean hasVideo;
    private VideoLifecycleCallbacks callbacks;

    public VideoController(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public boolean hasVideoContent() {
        return hasVideo;
    }

    /**
     * The callbacks are kept but never called here; Google Mobile Ads calls them as the video
     * plays.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
