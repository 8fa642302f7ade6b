package com.mivolin.imcontrollers;

import android.content.Context;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.IAppFeatures;
import com.mivolin.imcontrollers.gui.activities.MessageActivity;
import com.mivolin.imcontrollers.gui.widget.WidgetsUi;
import com.mivolin.core_1msmartphone.model.controllers.db.ControllersDbManager;

public class App extends AppCore {
    private static Context context;

    @Override
    public void onCreate() {
        // The context is stored before the core's onCreate runs; getContext returns null until this
        // line has run. The core's database manager reads AppCore's context, set by super.onCreate().
        App.context = getApplicationContext();
        super.onCreate();
        ControllersDbManager.getInstance();
        // Runs only after the core's onCreate has completed.
        getModel().init(App.getAppPartnerFeatures(), MessageActivity.class, WidgetsUi.getInstance());
    }

    public static Context getContext() {
        return App.context;
    }

    public static IAppFeatures getAppPartnerFeatures() {
        return AppFeatures.getInstance();
    }
}
