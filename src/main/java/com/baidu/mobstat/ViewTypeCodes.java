/*
 * Maps view and widget class simple names to short type codes, such as "B0" for Button, in a table
 * filled once when the singleton is created. Each registration runs in its own try block, so a
 * class missing at runtime is logged at warn level and skipped while the rest still register. An
 * absent support library or a hidden platform class are examples of such a class. getViewCode
 * looks codes up by simple name and returns null for any unregistered name. It also returns null
 * for every name below Ice Cream Sandwich, where the table stays empty.
 */
package com.baidu.mobstat;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewFragment;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import java.util.HashMap;
import java.util.Locale;

public class ViewTypeCodes {

    /**
     * Keyed by simple class name without a package, so a lookup by simple name matches any class
     * that shares it; it is written only during construction.
     */
    private HashMap<String, String> viewCodes = new HashMap<String, String>();

    private static final ViewTypeCodes instance = new ViewTypeCodes();

    public static ViewTypeCodes getInstance() {
        return instance;
    }

    /**
     * Registration runs in the constructor of the eagerly created instance, so the table is
     * complete by the time getInstance returns it.
     */
    private ViewTypeCodes() {
        registerViewCodes();
    }

    /**
     * Logs only the throwable's toString at warn level, without a stack trace, and only while
     * BottomLogger is enabled.
     */
    private void logError(Throwable e) {
        BottomLogger logger = BottomLogger.getInstance();
        if (logger.isEnabled())
            logger.logWarn(e.toString());
    }

    private void registerViewCodes() {

        // Below API 14 nothing is registered, so every lookup returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            return;

        // A table that already has entries is left as it is rather than refilled.
        if (viewCodes.size() != 0)
            return;

        // Registrations follow code letter order; each one is isolated so that one failure can't
        // stop the others.
        try {
            putViewCode(AutoCompleteTextView.class.getSimpleName(), "A0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // Non-view types such as ActionBar, AlertDialog, Toast and the fragment classes share
            // the same table and are looked up the same way, by simple name.
            putViewCode(ActionBar.class.getSimpleName(), "A1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(AlertDialog.class.getSimpleName(), "A2");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(Button.class.getSimpleName(), "B0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(CheckBox.class.getSimpleName(), "C0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(CheckedTextView.class.getSimpleName(), "C1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // Loaded by name through reflection; when no class exists at this path, Class.forName
            // throws ClassNotFoundException, which is logged, and D0 stays unregistered.
            putViewCode(Class.forName("com.android.internal.policy.DecorView").getSimpleName(), "D0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // Support-library classes such as this one throw NoClassDefFoundError when the library
            // is absent from the app; catching Throwable rather than Exception is what lets the
            // remaining entries still register.
            putViewCode(DrawerLayout.class.getSimpleName(), "D1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(EditText.class.getSimpleName(), "E0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ExpandableListView.class.getSimpleName(), "E1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(FrameLayout.class.getSimpleName(), "F0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // The support-library Fragment's simple name is "Fragment", which the platform
            // Fragment shares, so a lookup of that name gets F1 whichever one the caller holds.
            putViewCode(Fragment.class.getSimpleName(), "F1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(Gallery.class.getSimpleName(), "G0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(GridView.class.getSimpleName(), "G1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(HorizontalScrollView.class.getSimpleName(), "H0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ImageButton.class.getSimpleName(), "I0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ImageSwitcher.class.getSimpleName(), "I1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ImageView.class.getSimpleName(), "I2");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(LinearLayout.class.getSimpleName(), "L0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ListView.class.getSimpleName(), "L1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // This ListFragment is the platform class from android.app, unlike the class behind
            // F1.
            putViewCode(ListFragment.class.getSimpleName(), "L2");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(MultiAutoCompleteTextView.class.getSimpleName(), "M0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(NestedScrollView.class.getSimpleName(), "N0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ProgressBar.class.getSimpleName(), "P0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(RadioButton.class.getSimpleName(), "R0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(RadioGroup.class.getSimpleName(), "R1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(RatingBar.class.getSimpleName(), "R2");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(RelativeLayout.class.getSimpleName(), "R3");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // RecyclerView comes from the v7 support library, so in apps without it this entry
            // fails and is skipped.
            putViewCode(RecyclerView.class.getSimpleName(), "R4");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ScrollView.class.getSimpleName(), "S0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // SearchView and Toolbar (T9) are the v7 classes, but because keys carry no package,
            // the platform widgets with the same simple names also resolve to S1 and T9.
            putViewCode(SearchView.class.getSimpleName(), "S1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(SeekBar.class.getSimpleName(), "S2");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(Spinner.class.getSimpleName(), "S3");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(Switch.class.getSimpleName(), "S4");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(SurfaceView.class.getSimpleName(), "S5");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(SwipeRefreshLayout.class.getSimpleName(), "S6");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(TabHost.class.getSimpleName(), "T0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(TableLayout.class.getSimpleName(), "T1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(TableRow.class.getSimpleName(), "T2");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(TabWidget.class.getSimpleName(), "T3");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(TextSwitcher.class.getSimpleName(), "T4");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // TextView's simple name differs from its subclasses' names, so a subclass such as
            // Button is found only under its own name; no lookup here falls back to a superclass.
            putViewCode(TextView.class.getSimpleName(), "T5");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(Toast.class.getSimpleName(), "T6");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ToggleButton.class.getSimpleName(), "T7");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(TextureView.class.getSimpleName(), "T8");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(Toolbar.class.getSimpleName(), "T9");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            // View and ViewGroup get the generic codes V0 and V1; getViewCode does exact matches
            // only, so a custom class name returns null rather than one of these.
            putViewCode(View.class.getSimpleName(), "V0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ViewGroup.class.getSimpleName(), "V1");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ViewStub.class.getSimpleName(), "V2");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(VideoView.class.getSimpleName(), "V3");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ViewSwitcher.class.getSimpleName(), "V4");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ViewFlipper.class.getSimpleName(), "V5");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(ViewPager.class.getSimpleName(), "V6");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(WebView.class.getSimpleName(), "W0");
        } catch (Throwable e) {
            logError(e);
        }

        try {
            putViewCode(WebViewFragment.class.getSimpleName(), "W1");
        } catch (Throwable e) {
            logError(e);
        }

    }

    /**
     * Null or empty names are skipped, which includes the empty simple name of an anonymous class.
     */
    private void putViewCode(String name, String code) {
        if (TextUtils.isEmpty(name))
            return;

        // The first code stored for a name wins; a later registration with the same simple name is
        // ignored rather than overwriting it.
        if (viewCodes.containsKey(name))
            return;

        // Uppercasing with a fixed English locale keeps the codes stable on devices whose default
        // locale has different case rules, such as Turkish dotted i.
        viewCodes.put(name, code.toUpperCase(Locale.ENGLISH));
    }

    /**
     * Exact, case-sensitive match on the simple name; returns null when nothing was registered for
     * it.
     */
    public String getViewCode(String name) {
        return viewCodes.get(name);
    }

}
