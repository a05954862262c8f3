/*
 * Base screen for the app's activities. onCreate injects the annotated layout with xUtils, tints
 * the status bar and looks up the shared header views, which init later fills with a title, a back
 * button and right-hand text. One lazily created Dialog is reused by every loading-indicator path
 * and dismissed by cancelProgressDialog. permissionRequests stores a listener and issues request
 * code 1, whose answer arrives in onRequestPermissionsResult and is passed back to that listener.
 * The static instance points at the most recently created activity until that activity is
 * destroyed.
 */
package com.galravio.vehichletracking_main_x6;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.vehichletracking_main_x6.application.TrackingApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.x;

@ContentView(R.layout.activity_base)
public class BaseActivity extends FragmentActivity {

    private TextView mTvTitle;
    private TextView mTvRight;
    public ImageView mIvBack;
    private ImageView mIvProgress;
    private ImageView mIvScan;
    /**
     * Latest created BaseActivity, reachable without an activity reference; it becomes null once
     * that same activity is destroyed.
     */
    public static BaseActivity instance;
    /**
     * Single loading dialog shared by both runnables and both showProgressDialog overloads; it is
     * created on first use and kept after dismissal for reuse.
     */
    private Dialog progressDialog;
    /**
     * Builds the loading dialog with the spinning image and the default message; as a Runnable it
     * can be posted to run on the UI thread.
     */
    private Runnable showDialogRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog == null) {
                progressDialog = new Dialog(BaseActivity.this,
                        R.style.progress_dialog);
            }
            progressDialog.setContentView(R.layout.dialog_loading);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msg = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);

            //开始动画
            ImageView imageView = progressDialog.findViewById(R.id.id_iv_loading);
            Animation operatingAnim = AnimationUtils.loadAnimation(TrackingApplication.getApplication(), R.anim.sw_rotate);
            // A linear interpolator keeps the spinner turning at constant speed instead of easing
            // at each cycle.
            operatingAnim.setInterpolator(new LinearInterpolator());
            imageView.setVisibility(View.VISIBLE);
            imageView.setAnimation(operatingAnim);
            imageView.animate();

            msg.setText("数据加载中...");
            progressDialog.show();
        }
    };
    /**
     * Text shown by showCustomRunnable; it has to be set before that runnable runs.
     */
    private String content;
    /**
     * Same as showDialogRunnable, but it shows content as the text and starts no rotation
     * animation.
     */
    private Runnable showCustomRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressDialog == null) {
                progressDialog = new Dialog(BaseActivity.this,
                        R.style.progress_dialog);
            }
            progressDialog.setContentView(R.layout.dialog_loading);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msg = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);
            msg.setText(content);
            progressDialog.show();
        }
    };
    private RequestPermissionListener onPermissionListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout named by @ContentView and binds annotations; a failure is only
        // logged, so the findViewById calls below may then return null.
        try {
            x.view().inject(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        instance = this;
        // Runs only above API 21, so Lollipop itself keeps the default status bar; translucency is
        // cleared so the solid light gray colour set below is drawn.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.light_gray));
        }

        // These ids come from the base header layout; a layout without them leaves the fields
        // null, which init checks through mIvBack.
        mIvBack = findViewById(R.id.activity_base_back_iv);
        mIvProgress = findViewById(R.id.activity_base_loading_iv);

        mTvTitle = findViewById(R.id.activity_base_title_tv);
        mTvRight = findViewById(R.id.activity_base_right_tv);
        mIvScan = findViewById(R.id.activity_base_scan_iv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an older activity that is destroyed late from clearing a newer activity that has
        // already replaced instance.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * The right text is hidden when right is null or empty. Only mIvBack is null-checked, so the
     * title and right views are assumed present whenever it is.
     */
    public void init(boolean showBack, String title, String right) {
        if (mIvBack != null) {
            mIvBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
            mTvTitle.setText(title);
            mTvRight.setVisibility(TextUtils.isEmpty(right) ? View.GONE : View.VISIBLE);
            mTvRight.setText(right);
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The transition is overridden right after finish so that it applies to this
                    // exit.
                    finish();
                    showBackwardAnim();
                }
            });
        }
    }

    /**
     * 进入对面业务层的话就调用该方法
     */
    public void showForwardAnim() {
        // Affects the transition only when called immediately after startActivity or finish.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 返回上一级页面的话就调用
     */
    public void showBackwardAnim() {
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.progress_dialog);
        }
        // An already showing dialog is left untouched, so a new msg is ignored until
        // cancelProgressDialog runs; e.g. calling with "A" and then "B" keeps showing "A".
        if (progressDialog.isShowing() == false) {
            progressDialog.setContentView(R.layout.dialog_loading);
            // The back key can cancel it, but a tap outside cannot.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msgTv = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);
            ImageView imageView = progressDialog.findViewById(R.id.id_iv_loading);
            Animation operatingAnim = AnimationUtils.loadAnimation(TrackingApplication.getApplication(), R.anim.sw_rotate);

            operatingAnim.setInterpolator(new LinearInterpolator());
            imageView.setVisibility(View.VISIBLE);
            imageView.setAnimation(operatingAnim);
            imageView.animate();
            msgTv.setText(msg);
            progressDialog.show();

        }
    }

    /**
     * Same as the String overload, but with the default loading message.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(this, R.style.progress_dialog);
        }
        if (progressDialog.isShowing() == false) {
            progressDialog.setContentView(R.layout.dialog_loading);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            TextView msgTv = progressDialog
                    .findViewById(R.id.id_tv_loadingmsg);
            ImageView imageView = progressDialog.findViewById(R.id.id_iv_loading);
            Animation operatingAnim = AnimationUtils.loadAnimation(TrackingApplication.getApplication(), R.anim.sw_rotate);

            operatingAnim.setInterpolator(new LinearInterpolator());
            imageView.setVisibility(View.VISIBLE);
            imageView.setAnimation(operatingAnim);
            imageView.animate();

            msgTv.setText("数据加载中...");
            progressDialog.show();
        }
    }

    /**
     * dismiss keeps the Dialog object, so the next show call reuses it; before the first show this
     * does nothing.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * If permissionStr is already granted, the listener is never called. Otherwise, when the
     * rationale flag checked here is set, the listener is told true at once and no request is
     * made. In the remaining case the system request starts with code 1, and the answer comes
     * through onRequestPermissionsResult.
     */
    public void permissionRequests(String permissionStr, RequestPermissionListener onPermissionListener) {
        // Replaces any earlier listener, so with overlapping requests only the latest caller hears
        // the result.
        this.onPermissionListener = onPermissionListener;
        //判读是否开启授权
        if (ContextCompat.checkSelfPermission(this, permissionStr) != PackageManager.PERMISSION_GRANTED) {
            //提示框提示，是否为此应用开启权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {
                this.onPermissionListener.onClick(true);
            } else {
                //请求获得那个权限
                ActivityCompat.requestPermissions(this, new String[]{permissionStr},
                        1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 1: {
                // Only the first result is read; an empty array, as when the request is
                // interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (onPermissionListener != null)
                        onPermissionListener.onClick(true);
                } else {
                    if (onPermissionListener != null)
                        onPermissionListener.onClick(false);
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the backward slide, and the event is still passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            showBackwardAnim();
        }
        return super.onKeyDown(keyCode, event);
    }
}
