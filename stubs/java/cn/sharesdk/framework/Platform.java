// Stand-in for ShareSDK (not served by any registry): a share platform that talks to no service.
// share() records the request in ShareSDK.lastPlatform/lastParams and, on the main thread, calls
// the listener's onComplete (the account is then signed in) or, for a request without a field the
// platform needs, onError.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_SHARE = 1;

    private final String name;
    private boolean authValid;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The first field this platform needs that the request leaves empty, or null. */
    protected abstract String missingField(ShareParams sp);

    protected static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public boolean isAuthValid() {
        return authValid;
    }

    public void removeAccount(boolean removeCookie) {
        authValid = false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams sp) {
        ShareSDK.lastPlatform = this;
        ShareSDK.lastParams = sp;
        final String missing = missingField(sp);
        if (missing == null) authValid = true;
        final PlatformActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (missing == null) {
                    l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
                } else {
                    l.onError(Platform.this, ACTION_SHARE, new IllegalArgumentException(name + " needs " + missing));
                }
            }
        });
    }

    public static class ShareParams {
        private String text, title, titleUrl, imageUrl, url;
        private int shareType;

        public void setText(String text) { this.text = text; }
        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }
        public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
        public void setUrl(String url) { this.url = url; }
        public void setShareType(int shareType) { this.shareType = shareType; }

        public String getText() { return text; }
        public String getTitle() { return title; }
        public String getTitleUrl() { return titleUrl; }
        public String getImageUrl() { return imageUrl; }
        public String getUrl() { return url; }
        public int getShareType() { return shareType; }
    }
}
