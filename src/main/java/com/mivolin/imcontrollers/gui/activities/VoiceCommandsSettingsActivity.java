/*
 * Hosts the voice-tags settings as two tabs, each backed by a container fragment that keeps its
 * own inner fragment stack. While this screen is created, the app state is switched to voice tag
 * setting, any running or suspended voice listening is stopped, and a stored hint flag is cleared.
 * Back presses, both hardware and toolbar, first pop the current tab's inner stack and close the
 * screen only when nothing was popped.
 */
package com.mivolin.imcontrollers.gui.activities;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTabHost;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.app.AppState;
import com.mivolin.core_1msmartphone.model.voice.VoiceCommandsListener;
import com.mivolin.imcontrollers.R;
import com.mivolin.imcontrollers.gui.fragments.voice.BaseContainerFragment;
import com.mivolin.imcontrollers.gui.fragments.voice.VoiceCommonTagsContainerFragment;
import com.mivolin.imcontrollers.gui.fragments.voice.VoiceIndividualTagsContainerFragment;
import com.mivolin.imcontrollers.gui.utils.FontHelper;
import com.mivolin.imcontrollers.gui.utils.ThemeHelper;
import com.mivolin.imcontrollers.gui.utils.ViewHelper;

public class VoiceCommandsSettingsActivity extends AppCompatActivity {


    private static final String TAG_LOG = "cVoiceCommandsSettingsActivity ";
    private static final String TAG = "1m_cVoiceCommandsSettingsActivity";

    /**
     * Each tab tag doubles as the fragment tag that FragmentTabHost gives the tab's container,
     * which onBackPressed uses to find it.
     */
    private static final String TAB_TAG_COMMON_COMMANDS = "common_commands";
    private static final String TAB_TAG_INDIVIDUAL = "individual";

    private FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeHelper.onActivityCreateSetTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_commands_settings);

        initToolbar();

        // Stops voice listening so recognition does not run while tags are being edited here.
        AppCore.setState(AppState.VoiceTagsSetting);

        if (VoiceCommandsListener.getInstance().isListeningOrSuspended()) {
            VoiceCommandsListener.getInstance().stopListening();
        }

        setVoiceActivityWasLaunched();

        createTabs();
    }

    /**
     * Инициализация тулбара
     */
    private Toolbar toolbar;

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {


            toolbar.setTitle(getString(R.string.voice_tags_title));

            Drawable navDrawable = VectorDrawableCompat.create(AppCore.getContext().getResources(), R.drawable.chevron_left, null);
            toolbar.setNavigationIcon(navDrawable);

            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // Routed through onBackPressed rather than finish, so the toolbar arrow also pops an
            // inner fragment first.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            setTitleTypeface();
        }
    }

    private void setTitleTypeface() {
        TextView titleTextView = ViewHelper.getToolBarTitleAsTextView(toolbar);
        if (titleTextView != null) {
            titleTextView.setTypeface(FontHelper.getFont(AppCore.getContext()));
        }
    }

    /**
     * Stores false in the default shared preferences under
     * "voice_need_show_tags_of_setting_voice_tags" each time this screen is created.
     */
    private void setVoiceActivityWasLaunched() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putBoolean("voice_need_show_tags_of_setting_voice_tags", false).apply();
    }

    private void createTabs() {
        tabHost = findViewById(android.R.id.tabhost);
        // setup must come before any addTab, because it binds the host to the fragment manager and
        // the content container.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        addTabCommonCommands();
        addTabIndividualTags();

        // Runs after both tabs are added, since it recolors only the tab indicators that already
        // exist.
        setTextColorForAllTabs();
    }

    private void setTextColorForAllTabs() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            // Relies on each default tab indicator having a TextView with id android.R.id.title.
            final TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(ContextCompat.getColor(AppCore.getContext(), R.color.text_main_light));
        }
    }

    private void addTabCommonCommands() {
        String tabTitle = getResources().getString(R.string.voice_tags_tab_common_commands);
        addTab(tabTitle, TAB_TAG_COMMON_COMMANDS, VoiceCommonTagsContainerFragment.class);
    }

    private void addTabIndividualTags() {
        String tabTitle = getResources().getString(R.string.voice_tags_tab_individual);
        addTab(tabTitle, TAB_TAG_INDIVIDUAL, VoiceIndividualTagsContainerFragment.class);
    }

    private void addTab(String tabTitle, String tabTag, Class fragmentClass) {
        // No arguments bundle is passed, so each container fragment is created with no extras.
        tabHost.addTab(tabHost.newTabSpec(tabTag).setIndicator(tabTitle, null),
                fragmentClass, null);
    }

    @Override
    public void onBackPressed() {

        // A null tag means no tab is selected, so the screen just closes.
        String currentTabTag = tabHost.getCurrentTabTag();
        if (currentTabTag == null) {
            finish();
        } else {
            String containerTabTag;
            // Any tag other than the common-commands tag maps to the individual tab, which covers
            // both of the tabs added here.
            if (currentTabTag.equals(VoiceCommandsSettingsActivity.TAB_TAG_COMMON_COMMANDS)) {
                containerTabTag = VoiceCommandsSettingsActivity.TAB_TAG_COMMON_COMMANDS;
            } else {
                containerTabTag = VoiceCommandsSettingsActivity.TAB_TAG_INDIVIDUAL;
            }
            BaseContainerFragment containerFragment = (BaseContainerFragment) getSupportFragmentManager().findFragmentByTag(containerTabTag);
            // popFragment reports whether the container had an inner fragment to remove; false
            // means the tab is at its root, so the activity finishes.
            boolean wasPopedFragment = containerFragment.popFragment();
            if (!wasPopedFragment) {
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items still lets the options menu display, but it stays empty.
        return true;
    }
}
