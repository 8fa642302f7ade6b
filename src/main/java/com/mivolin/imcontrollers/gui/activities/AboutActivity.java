/*
 * Shows app information: a toolbar whose back arrow closes the screen, the installed version name,
 * and four buttons that each open a link from string resources in whatever app handles
 * ACTION_VIEW. onCreate applies the theme, inflates the layout, then wires the toolbar and the
 * views. onStart and onStop switch keep-screen-on according to a stored preference, so it applies
 * only while this screen is visible.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.OsHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

/**
 * Activity для отображения информации о приложении
 */
public class AboutActivity extends AppCompatActivity {

    /**
     * Prefix for entries written through MivoLinLogWriter.
     */
    private static final String TAG_LOG = "cAboutActivity ";
    private static final String TAG = "1m_cAboutActivity";

    private Toolbar toolbar;
    /**
     * Holds this same activity; setStayAwake reaches the window through it.
     */
    private Activity thisActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate() and setContentView(), so it takes effect ahead of any view
        // inflation.
        ThemeHelper.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_2);
        thisActivity = this;
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // If the layout has no toolbar, no title, back navigation or action bar is set up.
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.action_about));
            toolbar.setNavigationIcon(VectorDrawableCompat.create(AppCore.getContext().getResources(),
                    R.drawable.chevron_left, null));
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
            // The back arrow simply finishes the activity, returning to whichever screen started
            // it.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // Needs toolbar already assigned, since it looks up the title view inside it; a null
            // lookup result is skipped.
            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        TextView textView = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (textView != null) {
            textView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    private void initViews() {
        initTextViewAppVersion();
        initButtonsOfReferences();
    }

    private void initTextViewAppVersion() {

        PackageManager pm = getApplicationContext().getPackageManager();
        String packageName = getApplicationContext().getPackageName();
        String versionStr;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            // versionName comes from the installed package; if the lookup fails the label gets
            // "---" as its format argument instead.
            versionStr = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            versionStr = "---";
        }

        TextView tvAppVersion = findViewById(R.id.tv_about_app_version);
        tvAppVersion.setText(AppCore.getContext().getString(R.string.app_version_label, versionStr));
    }

    /**
     * Each button gets its own listener that opens one link; the view ids must exist in
     * activity_about_2.
     */
    private void initButtonsOfReferences() {
        initButProjectSite();
        initButShop();
        initButSupport();
        initButKnowledgeBase();
    }

    private void initButProjectSite() {
        View button = findViewById(R.id.but_about_site);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToProjectSite();
            }
        });
    }

    private void initButShop() {
        View button = findViewById(R.id.but_about_shop);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToShop();
            }
        });
    }

    private void initButSupport() {
        View button = findViewById(R.id.but_about_support);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSupport();
            }
        });
    }

    private void initButKnowledgeBase() {
        View button = findViewById(R.id.but_about_knowledge_base);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToKnowledgeBase();
            }
        });
    }

    private void goToProjectSite() {
        // URL text comes from a string resource; the system picks an app, such as a browser, to
        // handle ACTION_VIEW for the parsed URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppCore.getContext().getResources().getString(R.string.reference_host)));
        startActivity(browserIntent);
    }

    private void goToShop() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppCore.getContext().getResources().getString(R.string.reference_shop)));
        startActivity(browserIntent);
    }

    private void goToSupport() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppCore.getContext().getResources().getString(R.string.reference_support)));
        startActivity(browserIntent);
    }

    private void goToKnowledgeBase() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppCore.getContext().getResources().getString(R.string.reference_knowledge_base)));
        startActivity(browserIntent);
    }

    // ====== SETTINGS ======

    @Override
    public void onStart() {
        super.onStart();
        // The preference is reread on every start, so a change made elsewhere applies when the
        // user comes back here.
        setStayAwake(PreferencesHelper.isKeepAwake());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keep-awake is always dropped when the screen stops being visible, whatever the
        // preference.
        setStayAwake(false);
    }

    /**
     * The window flag keeps the display on only while this window is shown; OsHelper is then given
     * the same value with the app context. Each call is logged, e.g. "cAboutActivity
     * setStayAwake() needStayAwake = true".
     */
    private void setStayAwake(boolean needStayAwake) {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setStayAwake() needStayAwake = " + needStayAwake);
        Window window = thisActivity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (needStayAwake) {
            // The flag is ORed into the current attributes so other flags stay set; the attributes
            // must be written back for it to apply.
            params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            thisActivity.getWindow().setAttributes(params);
        } else {
            thisActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        OsHelper.setStayAwake(AppCore.getContext(), needStayAwake);
    }
}
