/*
 * Hosts the SDK's web-based screens inside one activity. onCreate reads a view id from the
 * launching intent and builds the matching BaseView through initView; addView then initialises
 * that view, swaps its root view into the container layout and pushes it on viewStack. Back
 * presses go first to the current web view's own history, and otherwise to onUICommand, which
 * shows the view beneath the top of the stack. While alive, the activity is registered as the
 * PlatformManager container and a close broadcast or finish() ends it. A nested receiver offers
 * camera or gallery with request codes 0 and 1, and onActivityResult passes the returned image to
 * loadImage, which writes a downscaled copy into the image directory.
 */
package com.baidu.platform.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.baidu.platform.PlatformManager;
import com.baidu.platform.container.ErrorType;
import com.baidu.platform.container.ViewType;
import com.baidu.platform.floatview.FloatWebView;
import com.baidu.platform.floatview.FloatWebView2;
import com.baidu.platform.statistics.Statistics;
import com.baidu.platform.util.Constants;
import com.baidu.platform.util.Logger;
import com.baidu.platform.util.ResourceIds;
import com.baidu.platform.util.DeviceInfo;
import com.baidu.platform.view.BaseView;
import com.baidu.platformsdk.utils.TranslucentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Stack;

/**
 * Lint's locale warning is suppressed for the SimpleDateFormat that startCamera builds for
 * temporary file names.
 */
@SuppressLint("SimpleDateFormat")
public class BDContainerActivity extends Activity {

    /**
     * Holds only the root view of the visible BaseView; addView and the back command clear it
     * before adding one.
     */
    private RelativeLayout viewContainer;

    /**
     * Views in display order, with the visible one on top; the back command shows the element at
     * size-2 and pops the top.
     */
    private Stack<BaseView> viewStack;
    /**
     * The view most recently built by initView; pause, destroy and back-key handling go to it
     * rather than to the stack top.
     */
    private BaseView currentView = null;

    private boolean pending = false;

    /**
     * Records the result argument of the last non-back command passed to onUICommand.
     */
    private int lastCommandId;
    private static Logger LOG = Logger.getLogger(BDContainerActivity.class
            .getName());

    /**
     * Any broadcast with this action reaches FinishReceiver and finishes the activity.
     */
    private static String closeAction = "com.baidu.platform.close";

    /**
     * Set to this instance at the end of onCreate so that static callers can reach the running
     * container.
     */
    public static Context containerContext;

    private UploadChooserReceiver uploadReceiver;

    private static String uploadAction = "com.duoku.uploadimg";

    private FinishReceiver finishReceiver;

    /**
     * Target directory for captured and re-encoded images; each writer calls mkdir first, which
     * creates only the last path segment.
     */
    private final static File imageDir = new File(DeviceInfo.imageDirPath);
    /**
     * Set by startCamera as the camera's output file and read by onActivityResult for request 0;
     * loadImage later repoints it to the re-encoded copy.
     */
    private File tempFile;
    private Bitmap mBitmap;

    /**
     * Copied from the upload broadcast's extras before the chooser dialog is shown.
     */
    private String uploadUrl;
    private String uploadJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.getLogger("BDContainerActivity").info("onCreate");

        // Devices whose brand starts with the checked prefix keep the manifest orientation; others
        // get landscape when the platform is initialised and screenLandscape is 1, otherwise
        // portrait. On API 26 a translucent activity must not request a fixed orientation, because
        // that platform version throws for it.
        String systemModel = Build.BRAND;
        if (systemModel != null && systemModel.startsWith("motorola")) {
            LOG.debug("motorola");
        } else {
            if (PlatformManager.getInstance().isInitialized() && Constants.screenLandscape == 1) {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !TranslucentUtils.isActivityTranslucent(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            } else {
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !TranslucentUtils.isActivityTranslucent(this)) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }

        // From Jelly Bean on, the window goes fullscreen; Lollipop and later also hide navigation
        // in sticky immersive mode, while API 16 to 20 hide only the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                View v = getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }
        setContentView(ResourceIds.getLayoutId(this, "bd_container"));

        viewContainer = (RelativeLayout) findViewById(ResourceIds.getViewId(this, "bd_viewcontainer"));
        viewStack = new Stack<BaseView>();

        // On Android P and later, content extends into the display cutout's short edges, and the
        // flags set here replace the whole set chosen above with only layout-stable and
        // layout-fullscreen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);

            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        // Registers this activity with the platform; onDestroy sets the field back to null.
        PlatformManager.getInstance().containerLauncher.container = (this);

        Intent mIntent = getIntent();
        // With the default of 0, neither branch below matches, so no view is created and the
        // container stays empty.
        int viewId = mIntent.getIntExtra("sdk_view_id", 0);
        mIntent.getIntExtra("auto_login_state", 0);

        // The float view receives the operate URL as its init parameter; the announce view
        // receives null.
        if (ViewType.VT_FloatView.viewId == viewId) {
            String url = mIntent.getStringExtra("bdp_operate_url");

            initView(ViewType.VT_FloatView, url);
        } else if (ViewType.VT_AnnounceView.viewId == viewId) {
            initView(ViewType.VT_AnnounceView, null);
        }

        finishReceiver = new FinishReceiver();
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(closeAction);
        registerReceiver(finishReceiver, finishFilter);

        containerContext = this;
        // Turns off the enter animation, matching the zero animation set in finish().
        overridePendingTransition(0, 0);
    }

    /**
     * Back commands show the view below the top and pop the top; with one view or none they do
     * nothing. Other commands store result and report cmdtype to statistics only for view ids 101
     * to 199 and 301 to 399, so a view id of 150 is reported and one of 200 is not.
     */
    public void onUICommand(ViewType type, ErrorType cmdtype, Object data, int result) {
        if (ErrorType.ET_BackToLastView == cmdtype) {
            LOG.debug(viewStack.toString());
            // With stack [A, B, C], preView is B at index 1; B's root view replaces C's and C is
            // popped, while currentView stays unchanged.
            BaseView preView = this.viewStack.size() > 1 ? this.viewStack
                    .get(this.viewStack.size() - 2) : null;
            if (null != preView) {
                viewContainer.removeAllViews();
                viewContainer.addView(preView.rootView);
                viewStack.pop();
            }
            LOG.debug(viewStack.toString());
            return;
        }

        lastCommandId = result;
        PlatformManager.getInstance();

        // commands from view types in these ranges are reported to statistics
        if (type.viewId > 100 && type.viewId < 200) {
            Statistics.sendStatistic(this, cmdtype.name());
        }
        if (type.viewId > 300 && type.viewId < 400) {
            Statistics.sendStatistic(this, cmdtype.name());
        }
    }

    /**
     * Only the float and announce types create a view; any other type leaves currentView as it
     * was, and nothing is added while it is still null.
     */
    public void initView(final ViewType type, Object object) {
        switch (type) {

            case VT_FloatView: {
                currentView = new FloatWebView2(this);
            }
            break;
            case VT_AnnounceView: {
                currentView = new FloatWebView(this);
            }
            break;
            default:
                break;
        }

        if (null != currentView) {
            currentView.viewType = type;
            addView(object, currentView);
        }
    }

    /**
     * init runs before rootView is read, so the check below sees the initialised view. When
     * rootView is null the activity finishes, but the view is still pushed.
     */
    public void addView(Object param, BaseView pTopView) {

        pTopView.init(param);

        viewContainer.removeAllViews();

        if (null != pTopView.rootView) {
            viewContainer.addView(pTopView.rootView);
        } else {
            finish();
        }

        viewStack.push(pTopView);

    }

    /**
     * Ids of zero or below return at once; otherwise the stacked view whose hashCode equals id is
     * looked up, and a miss is only logged.
     */
    public void updateView(ErrorType type, Object result, int id) {

        if (id <= 0) {
            return;
        }

        BaseView view = this.findViewByHashCode(id);

        if (null == view) {
            LOG.debug("update view failed because couldn't find view by viewid");
        }

    }

    public void onError(ErrorType type, int result, int viewId) {
    }

    /**
     * Both receivers are unregistered here. Only currentView is destroyed; the other stacked views
     * are just dropped by clearViewStack.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != uploadReceiver) {
            unregisterReceiver(uploadReceiver);
        }

        if (null != finishReceiver) {
            unregisterReceiver(finishReceiver);
        }

        if (null != this.currentView) {
            this.currentView.destroy();
        }
        LOG.debug("onDestroy");

        clearViewStack();
        PlatformManager.getInstance().containerLauncher.container = (null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The soft keyboard is hidden while a view still has focus, before the current view is
        // paused.
        hideKeyBoard();

        if (null != this.currentView) {
            this.currentView.pause();
        }

        LOG.debug("onPause");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LOG.debug("onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LOG.debug("onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.debug("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyBoard();
        LOG.debug("onStop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checks run in order: the float web view, then the announce view, then the generic stack.
        // Only when none applies does the default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For the float view, back is always consumed and goBack decides what happens next.
            if (this.currentView instanceof FloatWebView2) {
                ((FloatWebView2) this.currentView).goBack();
                return true;
            } else if (this.currentView instanceof FloatWebView) {
                FloatWebView announceView = (FloatWebView) this.currentView;
                // The announce view steps back through its web history and clicks its close button
                // once there is none left; back is consumed even when webView is null.
                if (null != announceView.webView) {
                    if (announceView.webView.canGoBack()) {
                        announceView.webView.goBack();
                    } else {
                        announceView.closeButton.performClick();
                    }
                }
                return true;
            } else if (viewStack.size() > 1) {
                BaseView topView = this.viewStack.size() > 0 ? this.viewStack
                        .get(this.viewStack.size() - 1) : null;
                onUICommand(topView.getViewType(), ErrorType.ET_BackToLastView, null,
                        topView.hashCode());
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Scans from the bottom of the stack to the top and returns the first view whose hashCode
     * equals viewid. Because view is reset to null on each pass, a miss ends in the else branch
     * and returns null. For stack [A, B] and B's hash, A fails and B is returned.
     */
    private BaseView findViewByHashCode(int viewid) {
        BaseView view;
        try {
            Iterator<BaseView> itr = this.viewStack.iterator();
            while (true) {
                view = null;
                if (itr.hasNext()) {
                    view = itr.next();
                    if (view.hashCode() == viewid) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Pops the views without calling destroy on them.
     */
    public void clearViewStack() {

        while (!viewStack.isEmpty()) {
            viewStack.pop();
        }
    }

    public int getViewCount() {
        return viewStack.size();
    }

    /**
     * The window token comes from the focused view, so nothing happens when no view has focus.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != this.getCurrentFocus())
            imm.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getApplicationWindowToken(), 0);
    }

    public final class FinishReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Copies the upload extras onto activity, then shows a two-item dialog. Item 0 starts the
     * camera with request code 0 and item 1 the gallery with request code 1, matching the cases in
     * onActivityResult.
     */
    public final class UploadChooserReceiver extends BroadcastReceiver {
        String title;
        String firstItem;
        String secondItem;
        String cancelLabel;
        BDContainerActivity activity;

        @Override
        public final void onReceive(Context context, Intent intent) {
            // A null intent still shows the dialog, and the previously stored URL and JSON are
            // kept.
            if (null != intent) {
                activity.uploadUrl = intent.getStringExtra("upload_url");
                activity.uploadJson = intent.getStringExtra("json");
            }
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setItems(new String[]{firstItem, secondItem},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog,
                                                          int which) {
                                    switch (which) {
                                        case 0:
                                            startCamera();
                                            break;
                                        case 1:
                                            startGallery();
                                            break;
                                    }
                                }
                            }).setNegativeButton(cancelLabel, null).show();
        }


        private void startCamera() {
            // The camera is started only when external storage is mounted; otherwise the choice
            // does nothing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                activity.imageDir.mkdir();
                // The quoted tmp is literal, so names look like tmp_ followed by the date and time
                // in yyyyMMdd_HHmmss form, plus .jpg.
                SimpleDateFormat format = new SimpleDateFormat("'tmp'_yyyyMMdd_HHmmss");
                activity.tempFile = new File(activity.imageDir,
                        format.format(new Date(System.currentTimeMillis())) + ".jpg");
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Log.i("gp", Uri.fromFile(activity.tempFile).toString());
                // With EXTRA_OUTPUT, the camera writes the full image to tempFile, which is why
                // request 0 reads the file rather than the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(activity.tempFile));
                activity.startActivityForResult(intent, 0);
            }
        }

        /**
         * Any exception from starting the picker is swallowed, so the user gets no feedback.
         */
        private void startGallery() {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, 1);
            } catch (Exception e) {

            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Request 0 reads the camera file, and request 1
        // reads the picked image's content URI from the intent data.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                if (tempFile != null) {
                    Uri uri = Uri.fromFile(tempFile);
                    loadImage(uri);
                }
                break;
            case 1:
                Uri uri = data.getData();
                if (uri != null) {
                    loadImage(uri);
                }
                break;
        }
    }

    /**
     * Every finish, including those from FinishReceiver and from addView, disables the exit
     * animation and broadcasts an H5 close action.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
        sendBroadcast(new Intent("com.baidu.platform.ACTION_H5_CLOSE"));
    }

    /**
     * Decodes in two passes: first only the bounds, then a subsampled bitmap, which is re-encoded
     * into imageDir. Any exception is swallowed, leaving mBitmap and tempFile as they were at that
     * point.
     */
    private void loadImage(Uri uri) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this decode returns no pixels and only fills outWidth
            // and outHeight. The second decode opens a fresh stream because this one has been
            // consumed.
            mBitmap = BitmapFactory.decodeStream(
                    getContentResolver().openInputStream(uri), null, opts);
            int w = opts.outWidth;
            int h = opts.outHeight;
            int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
            int displayHeight = getWindowManager().getDefaultDisplay().getHeight();
            opts.inSampleSize = 1;
            // size is the pixel count in thousands. For a 3000x2000 image on a 1080-wide display,
            // w exceeds the width, so inSampleSize is (3000/1080)*4 = 8. An 800x600 image gives
            // size 480 and stays at 1, while 1000x700 gives 700 and becomes 4. Square images
            // always stay at 1.
            int size = w * h / 1000;
            if (w > h) {
                if (w > displayWidth) {
                    opts.inSampleSize = (w / displayWidth) * 4;
                } else if (size > 500) {
                    opts.inSampleSize = 4;
                }
            } else if (w < h) {
                if (h > displayHeight) {
                    opts.inSampleSize = (h / displayHeight) * 4;
                } else if (size > 500) {
                    opts.inSampleSize = 4;
                }
            }
            opts.inJustDecodeBounds = false;
            mBitmap = BitmapFactory.decodeStream(
                    getContentResolver().openInputStream(uri), null, opts);
            System.gc();
            FileOutputStream fos = null;
            // The result overwrites imageDir/tmp.jpg, and tempFile now points there. compress
            // writes PNG data, for which the quality argument of 50 has no effect.
            if (mBitmap != null) {
                imageDir.mkdir();
                tempFile = new File(imageDir, "tmp" + ".jpg");
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                try {
                    fos = new FileOutputStream(tempFile);
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fos);
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
    }
}
