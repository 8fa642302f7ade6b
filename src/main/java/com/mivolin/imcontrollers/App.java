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
        // The context is stored and the database manager created before the core's onCreate runs.
        // getContext returns null until this line has run.
        App.context = getApplicationContext();
        ControllersDbManager.getInstance();
        super.onCreate();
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
