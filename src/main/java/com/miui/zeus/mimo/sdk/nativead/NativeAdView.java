package com.miui.zeus.mimo.sdk.nativead;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valmeren.core.XorDecryptor;
import com.miui.zeus.log.Logger;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAd;
import com.miui.zeus.mimo.sdk.api.IMimoNativeAdListener;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.device.DeviceUtils;
import com.xiaomi.ad.api.IPluginMimoNativeAd;
import com.xiaomi.ad.api.IPluginMimoNativeAdListener;
import com.xiaomi.ad.common.PluginHelper;
import com.xiaomi.ad.common.api.AdRequest;

public class NativeAdView extends FrameLayout {
    private static final String TAG = XorDecryptor.decrypt("","");
    private View adView;
    private Handler handler = AppContext.getWorkHandler();
    private RefreshTask refreshTask = new RefreshTask();
    private AdDisplayTask displayTask = new AdDisplayTask();
    private long refreshInterval;
    private int remainingCirculations;
    private boolean attached;
    private String upId;
    private String adKey;
    private IMimoNativeAd mimoAd;
    private IPluginMimoNativeAd pendingAd;
    private IPluginMimoNativeAd nativeAd;
    private IMimoNativeAdListener adListener;

    public NativeAdView(String upId, String adKey, final View content, IMimoNativeAdListener adListener, final IMimoNativeAd nativeAdDelegate) {
        super(AppContext.getContext());
        this.refreshInterval = nativeAdDelegate.getGlobalRefreshInterval();
        this.remainingCirculations = nativeAdDelegate.getCirculationMaxTime(upId);
        this.upId = upId;
        this.adKey = adKey;
        this.adListener = adListener;
        this.mimoAd = nativeAdDelegate;
        //绑定展示内容
        adView = content;
        addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void replaceViewAnimated(final View newView) {
        if (adView == null) {
            adView = newView;
            return;
        }
        int width = DeviceUtils.getScreenMinSize(getContext());
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(adView, XorDecryptor.decrypt("",""), adView.getTranslationX(), -width);
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(newView, XorDecryptor.decrypt("",""), width, 0.0F);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slideOut, slideIn);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                NativeAdView.this.removeAdView(adView);

                adView = newView;
                promotePendingAd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                NativeAdView.this.removeAdView(adView);

                adView = newView;
                promotePendingAd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        AppContext.getMainHandler().removeCallbacks(displayTask);
        if (remainingCirculations > 0 && refreshInterval > 0L) {
            handler.postDelayed(refreshTask, refreshInterval);
        }
    }

    private void loadAd() {
        try {
            final IPluginMimoNativeAd ad = PluginHelper.getInstance().createPluginMimoNativeAdProxyBlocked();
            Logger.info(TAG, XorDecryptor.decrypt("",""));
            if (ad == null) {
                Logger.verbose(TAG, XorDecryptor.decrypt("",""));
                adListener.onAdLoadFailed(mimoAd);
                return;
            }
            ad.init(upId, adKey, new IPluginMimoNativeAdListener() {
                @Override
                public void onAdLoadSucceeded(int count) throws Exception {
                }

                @Override
                public void onAdLoadSucceeded() throws Exception {
                }

                @Override
                public void onAdLoadSucceeded(int count, String mid) throws Exception {
                    handler.removeCallbacks(refreshTask);
                    AppContext.getMainHandler().removeCallbacks(displayTask);
                    View innerView = ad.getView(null, 0, null);
                    if (innerView == null) {
                        ad.destroy();
                        handler.postDelayed(refreshTask, refreshInterval);
                    } else {
                        pendingAd = ad;
                        displayTask.setPendingView(innerView);
                        AppContext.getMainHandler().post(displayTask);
                    }
                }

                @Override
                public void onAdLoadFailed() throws Exception {
                    handler.removeCallbacks(refreshTask);
                    AppContext.getMainHandler().removeCallbacks(displayTask);
                    ad.destroy();
                    handler.postDelayed(refreshTask, refreshInterval);
                }

                @Override
                public void onAdClicked() throws Exception {
                    if (adListener != null) {
                        adListener.onAdClicked(mimoAd);
                    }
                }

                @Override
                public void onAdImpressed() throws Exception {
                    if (adListener != null) {
                        adListener.onAdImpressed(mimoAd);
                    }

                }

                @Override
                public void onAdClosed() throws Exception {
                    if (adListener != null) {
                        adListener.onAdClosed(mimoAd);
                    }

                }

                @Override
                public void onOtherEvent(int event) throws Exception {
                    if (adListener != null) {
                        adListener.onOtherEvent(event);
                    }

                }

                @Override
                public void onnStimulateSuccess() throws Exception {
                    if (adListener != null) {
                        adListener.onStimulateSuccess(mimoAd);
                    }

                }
            });
            ad.load(buildAdRequest().toString());
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("",""), e);
        }
    }

    private void promotePendingAd() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            this.nativeAd = pendingAd;
            pendingAd = null;
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("",""), e);
        }
    }

    // true when this view has no parent, or an ancestor is hidden or detached
    private boolean isParentChainHidden() {
        ViewGroup vg;
        if (getParent() != null && getParent() instanceof ViewGroup) {
            vg = this;
            while (vg.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vg.getParent();
                if (parent.getVisibility() != View.VISIBLE || !parent.isAttachedToWindow()) {
                    return true;
                }
                vg = parent;
            }
            return false;
        } else {
            Logger.info(TAG, XorDecryptor.decrypt("","") + getParent() + XorDecryptor.decrypt("",""));
            return true;
        }
    }

    private boolean isOnScreen() {
        try {
            Logger.info(TAG, XorDecryptor.decrypt("",""));
            PowerManager pm = (PowerManager) getContext().getSystemService(XorDecryptor.decrypt("",""));
            if (!pm.isScreenOn()) {
                Logger.info(TAG, XorDecryptor.decrypt("",""));
                return false;
            }
            int[] position = new int[2];
            this.getLocationOnScreen(position);
            int width = this.getWidth();
            int height = this.getHeight();
            if ((position[0] < 0 && (Math.abs(position[0]) >= width) || position[1] < 0 && (Math.abs(position[1]) >= height) || position[0] > DeviceUtils.getScreenMinSize(this.getContext()) || position[1] > DeviceUtils.getScreenMaxSize(this.getContext()))) {
                Logger.warn(TAG, String.format(XorDecryptor.decrypt("",""), position[0], position[1]));
                return false;
            }
            if (isParentChainHidden()) {
                Logger.warn(TAG, XorDecryptor.decrypt("",""));
                return false;
            }
            return true;
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("",""), e);
            return false;
        }
    }

    private AdRequest buildAdRequest() {
        AdRequest req = new AdRequest();
        req.upId = upId;
        req.adCount = 1;
        return req;
    }

    public void release() {
        try {
            if (nativeAd != null) {
                nativeAd.destroy();
            }
            if (pendingAd != null) {
                pendingAd.destroy();
            }
            AppContext.getMainHandler().removeCallbacks(displayTask);
            handler.removeCallbacks(refreshTask);
            this.removeAllViews();
        } catch (Exception e) {
            Logger.verbose(TAG, XorDecryptor.decrypt("",""), e);
        }
    }

    public void removeAdView(View view) {
        this.removeView(view);
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
    }

    public void cancelRefresh() {
        handler.removeCallbacks(refreshTask);
        AppContext.getMainHandler().removeCallbacks(displayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        scheduleRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        AppContext.getMainHandler().removeCallbacks(displayTask);
        handler.removeCallbacks(refreshTask);
    }

    class AdDisplayTask implements Runnable {
        private View pendingView;

        public void setPendingView(View pendingView) {
            this.pendingView = pendingView;
        }

        @Override
        public void run() {
            try {
                Logger.info(TAG, XorDecryptor.decrypt("",""));
                if (DeviceUtils.isMainThread()) {
                    pendingView.setTranslationX(DeviceUtils.getScreenMinSize(getContext()));
                    NativeAdView.this.addView(pendingView);
                    Logger.info(TAG, XorDecryptor.decrypt("","") + pendingView.hasWindowFocus());
                    replaceViewAnimated(pendingView);
                    remainingCirculations -= 1;
                }
            } catch (Exception e) {
                Logger.verbose(XorDecryptor.decrypt("",""), XorDecryptor.decrypt("",""), e);
            } finally {
                if (remainingCirculations > 0) {
                    handler.postDelayed(refreshTask, refreshInterval);
                }
            }
        }
    }

    class RefreshTask implements Runnable {
        @Override
        public void run() {
            try {
                DeviceUtils.assertNotMainThread();

                Logger.info(TAG, XorDecryptor.decrypt("",""));

                if (isOnScreen()) {
                    loadAd();
                }
                handler.removeCallbacks(this);
                if (attached && remainingCirculations > 0) {
                    handler.postDelayed(this, refreshInterval);
                } else {
                    Logger.warn(TAG, XorDecryptor.decrypt("",""));
                }
            } catch (Exception e) {
                Logger.verbose(TAG, XorDecryptor.decrypt("",""), e);
            }
        }
    }
}
