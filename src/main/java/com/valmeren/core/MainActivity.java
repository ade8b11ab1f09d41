package com.valmeren.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.gs.mi.GsAd;
import com.android.gs.mi.GsAdCallback;
import com.android.support.sdk.Gs;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.hy.dj.HyDJ;

public class MainActivity extends UnityPlayerActivity {

    Activity activity;
    ///<editor-fold  desc="广告代码相关">

    public void AD_Screen_MainUI() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
    }

    public void AD_Screen_Store() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
    }
    public void AD_Screen_Achievement() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        AdManager.getInstance().showInsert();
    }

    public void AD_Screen_Statistics() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
    }

    public void AD_Screen_Setting() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        /*
         * 不显示插页广告
         */
    }

    public void AD_Screen_Play() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        /*
         * 游戏中：不显示插页广告
         */
    }

    public void AD_Screen_Pause() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        /*
         * 弹出插屏广告：暂停
         */
        AdManager.getInstance().showInsert();
    }

    public void AD_Screen_Win() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        /*
         * 胜利：弹出插屏广告
         */
        AdManager.getInstance().showInsert();
    }

    public void AD_Screen_Lose() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        /*
         * 失败：弹出插屏广告
         */
        AdManager.getInstance().showInsert();
    }
    public void ADCallBackJAVA(final String callback)
    {
        UnityPlayer.UnitySendMessage(KeyedStringDecoder.decode("", ""), KeyedStringDecoder.decode("", ""), callback);
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
    }

    public void AD_Video() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        // 接口回调
        GsAdCallback rewardVideoCallback = new GsAdCallback() {
            @Override
            public void result(int replyCode) {
                if (replyCode == 6) {
                    ADCallBackJAVA(KeyedStringDecoder.decode("", ""));
                }
            }
        };

        AdManager am=AdManager.getInstance();
        RewardVideoCallback videoCallback=new RewardVideoCallback(am, this,rewardVideoCallback);

        GsAd.displayRewardVideoAd(this, videoCallback, KeyedStringDecoder.decode("", ""));
    }
    public void AD_QuitGame() {
        KeyedStringDecoder.decode("", "");
        KeyedStringDecoder.decode("", "");
        AdManager am = AdManager.getInstance();
        try {
            runOnUiThread(new BackPressExitTask(am, this));
        } catch (Throwable ex) {}
    }
    ///</editor-fold>
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        AdManager adm=AdManager.getInstance();
        try {
            adm.activity = this;
            if (adm.bannerRunning) {
                return;
            }
            adm.bannerRunning = true;
            WindowManager wm = (WindowManager) adm.activity.getSystemService(KeyedStringDecoder.decode("", ""));
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int w = outMetrics.widthPixels > outMetrics.heightPixels ? outMetrics.heightPixels : outMetrics.widthPixels;
            LinearLayout rLayout = new LinearLayout(adm.activity);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            rLayout.setGravity(Gravity.CENTER);
            flp.gravity = Gravity.BOTTOM;
            adm.activity.addContentView(rLayout, flp);
            adm.bannerContainer = new LinearLayout(adm.activity);
            adm.bannerContainer.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);

            rLayout.addView(adm.bannerContainer, lp);
            Gs.init(adm.activity);
            GsAd.initData(adm.activity);
            HyDJ.getInstance().onMainActivityCreate(adm.activity);
            adm.bannerHandler.removeCallbacks(adm.bannerLoopTask);
            adm.bannerHandler.postDelayed(adm.bannerLoopTask, 3000L);
        } catch (Throwable ex) {
            adm.bannerRunning = false;
            Log.e(KeyedStringDecoder.decode("", ""), Log.getStackTraceString(ex));
        }
    }

}
