/*
 * Holds the data behind the smartphones settings screen in one shared instance: a list of system
 * keys with the all-systems key first, the set of known smartphones, and the selected key. init
 * reloads both collections from the core managers. A daemon thread then waits briefly for the
 * bound activity to become ready before sending it the system titles. Spinner selections return
 * through onSelectSystem, which filters the smartphones by the chosen key and sends them to the
 * view, and saveChanges writes edited items back to the smartphones manager.
 */
package com.mivolin.imcontrollers.gui.smartphones;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.model.components.DaemonThread;
import com.mivolin.core_1msmartphone.model.controllers.systems.ControllersSystemsManager;
import com.mivolin.core_1msmartphone.model.smartphone.Smartphone;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesManager;
import com.mivolin.core_1msmartphone.model.smartphone.SmartphonesUtils;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;
import com.mivolin.imcontrollers.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

class SmartphonesSettingsPresenter
{
    private static final String TAG_LOG = "cSmartphonesSettingsPresenter ";
    private static final String TAG = "1m_cSmartphonesSettingsPresenter";

    /**
     * Created lazily by getInstance and kept across activity instances; reset clears its data
     * rather than dropping the instance.
     */
    private static SmartphonesSettingsPresenter mInstance;

    /**
     * Insertion-ordered, so the phones appear in the order the manager returned them; every access
     * locks on the set itself.
     */
    private final LinkedHashSet<Smartphone> SMARTPHONES_DATA = new LinkedHashSet<>();
    /**
     * Index i matches spinner position i, because getSystemsTitles builds the titles in this
     * list's order; after init, entry 0 is the all-systems key.
     */
    private final ArrayList<String>         SYSTEMS_KEYS    = new ArrayList<>();

    /**
     * Either an entry of SYSTEMS_KEYS or the all-systems key; it decides which smartphones
     * displaySmartphones sends.
     */
    private String      mSystemKey;

    private SmartphonesSettingsActivityView    mView;

    private SmartphonesSettingsPresenter()
    {
        reset();
    }


    synchronized static SmartphonesSettingsPresenter getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new SmartphonesSettingsPresenter();
        }
        return mInstance;
    }

    void bindView(SmartphonesSettingsActivityView view)
    {
        this.mView = view;
    }

    void unbindView()
    {
        this.mView = null;
    }

    void init()
    {
        // Starts on all systems, which matches the spinner's first entry.
        this.mSystemKey = "BROADCAST0SYSTEM0KEY";

        int systemsCount;
        synchronized (this.SYSTEMS_KEYS)
        {
            this.SYSTEMS_KEYS.clear();
            this.SYSTEMS_KEYS.add("BROADCAST0SYSTEM0KEY");
            // For example, with two keys from the manager the list holds three entries, and
            // spinner position 2 selects the second manager key.
            this.SYSTEMS_KEYS.addAll(ControllersSystemsManager.getInstance().getAllSystemsKeys());
            systemsCount = this.SYSTEMS_KEYS.size();
        }

        LinkedHashSet<Smartphone> smartphones = SmartphonesManager.getInstance().getSmartphonesUniqueMacWithoutNullMac();

        int smartphonesCount;
        synchronized (SMARTPHONES_DATA)
        {
            SMARTPHONES_DATA.clear();
            SMARTPHONES_DATA.addAll(smartphones);
            smartphonesCount = SMARTPHONES_DATA.size();
        }

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "init()"
                + " systemsCount = " + systemsCount
                + ", smartphonesCount = " + smartphonesCount);

        // The wait runs off the calling thread because init is called from onStart, before
        // onResume sets the ready flag; sleeping on the caller's thread would keep the activity
        // from reaching onResume.
        DaemonThread t = new DaemonThread(new Runnable() {
            @Override
            public void run()
            {
                waitViewReady();
                setSystems();
            }
        });
        t.start();
    }

    private void waitViewReady()
    {
        try
        {
            // Returns at once if the view is already ready. Otherwise it polls every 50 ms for up
            // to 2000 ms, and setSystems then runs whether or not the view became ready.
            SmartphonesSettingsActivityView view = this.mView;
            if(view != null && view.isReady())
            {
                return;
            }
            long timeLimit = System.currentTimeMillis() + 2000L;
            long curTime = System.currentTimeMillis();
            // If no view is bound, reading it here throws; the exception is logged and the wait
            // ends, and setSystems then finds no view and returns.
            while(!this.mView.isReady() && timeLimit > curTime)
            {
                Thread.sleep(50);
                curTime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "waitViewReady()"
                    + " Exception = " + e);
        }
    }


    /**
     * Called from the constructor and from the activity's onDestroy.
     */
    void reset()
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "reset() ");
        this.mSystemKey = "BROADCAST0SYSTEM0KEY";
        synchronized (SMARTPHONES_DATA)
        {
            this.SMARTPHONES_DATA.clear();
        }
        synchronized (SYSTEMS_KEYS)
        {
            this.SYSTEMS_KEYS.clear();
        }

        unbindView();
    }

    void onSelectSystem(int pos)
    {
        synchronized (this.SYSTEMS_KEYS)
        {
            // Positions out of range, including -1, fall back to the all-systems key; for example,
            // with 3 keys, position 5 selects all systems.
            this.mSystemKey = (pos >= 0 && pos < this.SYSTEMS_KEYS.size())? this.SYSTEMS_KEYS.get(pos) : "BROADCAST0SYSTEM0KEY";
        }
        displaySmartphones();
    }

    private void setSystems()
    {
        if(this.mView == null)
        {
            return;
        }

        ArrayList<String> systemsTitles = getSystemsTitles();

        try
        {
            this.mView.setSystems(systemsTitles);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "setSystems()"
                    + " Exception = " + e);
        }
    }

    private ArrayList<String> getSystemsTitles()
    {
        ArrayList<String> result = new ArrayList<>();
        synchronized (this.SYSTEMS_KEYS)
        {
            for(String elem: this.SYSTEMS_KEYS)
            {
                String name;
                // The all-systems key shows the localized all_systems string; other keys take
                // their name from ControllersSystemsManager.
                if(isAllSystems(elem))
                {
                    name = AppCore.getContext().getString(R.string.all_systems);
                }
                else
                {
                    name = ControllersSystemsManager.getInstance().getSystemName(elem);
                }
                result.add(name);
            }
        }
        return result;
    }

    private void displaySmartphones()
    {
        if(this.mView == null)
        {
            return;
        }

        // Gets a new set, so the view receives a collection separate from SMARTPHONES_DATA.
        LinkedHashSet<Smartphone> smartphones = getSmartphonesOfCurSystem();

        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "displaySmartphones()"
                + " mSystemKey = " + this.mSystemKey
                + ", smartphonesCount = " + smartphones.size());
        try
        {
            this.mView.showSmartphones(smartphones);
        }
        catch (Exception e)
        {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "displaySmartphones() ");
        }
    }
    private LinkedHashSet<Smartphone> getSmartphonesOfCurSystem()
    {
        // Both branches copy the shared set under its lock, so filtering and display run without
        // holding the lock. Other keys filter the copy through
        // SmartphonesUtils.getSmartphonesOfSystem.
        if(isAllSystems(this.mSystemKey))
        {
            LinkedHashSet<Smartphone> result = new LinkedHashSet<>();
            synchronized (SMARTPHONES_DATA)
            {
                result.addAll(SMARTPHONES_DATA);
            }
            return result;

        }

        LinkedHashSet<Smartphone> result = new LinkedHashSet<>();
        synchronized (SMARTPHONES_DATA)
        {
            result.addAll(SMARTPHONES_DATA);
        }
        return SmartphonesUtils.getSmartphonesOfSystem(result,this.mSystemKey);
    }

    private boolean isAllSystems(String key)
    {
        return key.equals("BROADCAST0SYSTEM0KEY");
    }

    void saveChanges(ArrayList<Smartphone> data)
    {
        MivoLinLogWriter.getInstance().addLog(TAG_LOG + "saveChanges()"
                + " data.size = " + data.size());

        // SMARTPHONES_DATA is not updated here; the next init reloads it from the manager.
        SmartphonesManager.getInstance().updateData(data);
    }
}
