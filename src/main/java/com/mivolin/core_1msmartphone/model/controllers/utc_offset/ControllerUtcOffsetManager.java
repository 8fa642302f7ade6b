package com.mivolin.core_1msmartphone.model.controllers.utc_offset;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.model.controllers.controller_identifier.ControllerIdentifier;
import com.mivolin.core_1msmartphone.model.time.ImTimeHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages the UTC offsets of the controllers. Pay attention the UTC offset
 * might be not initialized for some time and will be available only after some time!
 * <p>
 * This is the singleton class!
 */
public class ControllerUtcOffsetManager {

    /**
     * A stored offset of -1 minutes cannot be told apart from this marker, so it reads as
     * undefined and displays as "--:--".
     */
    private static final int OFFSET_UNDEFINED = -1;
    private static final String OFFSET_UNDEFINED_STR = "--:--";

    private final Map<ControllerIdentifier, Integer> UTC_OFFSET_MINUTES;

    /**
     * Constructor
     */
    private ControllerUtcOffsetManager() {
        UTC_OFFSET_MINUTES = new HashMap<ControllerIdentifier, Integer>();
    }

    //-----------------------------------------------------------
    // Singleton realization
    //-----------------------------------------------------------

    private static ControllerUtcOffsetManager mInstance;

    /**
     * Returns an instance of the singleton
     * @return    instance of the singleton
     */
    public static synchronized ControllerUtcOffsetManager getInstance() {
        // The method is synchronized, so concurrent first calls create only one instance.
        if (mInstance == null) {
            mInstance = new ControllerUtcOffsetManager();
        }
        return mInstance;
    }

    //-----------------------------------------------------------
    // Public methods
    //-----------------------------------------------------------

    /**
     * Sets the UTC offset in minutes for the controller with specified id
     * @param id                          controller id
     * @param offsetMinutes               offset in minutes
     */
    public void setUtcOffset(ControllerIdentifier id, int offsetMinutes) {
        synchronized (UTC_OFFSET_MINUTES) {
            // A later call for the same id replaces the earlier offset.
            UTC_OFFSET_MINUTES.put(id, offsetMinutes);
        }
    }

    /**
     * Returns the UTC offset in MINUTES
     * @return     UTC offset in minutes
     */
    private int getUtcOffset(ControllerIdentifier id) {
        synchronized (UTC_OFFSET_MINUTES) {
            Integer offsetMinutes = UTC_OFFSET_MINUTES.get(id);
            if (offsetMinutes == null) {
                return OFFSET_UNDEFINED;
            }
            return offsetMinutes;
        }
    }

    /**
     * Checks whether the UTC offset is defined
     * @param id     controller id
     * @return       <code>true<code/> if defined
     */
    public boolean isUtcOffsetDefined(ControllerIdentifier id) {
        synchronized (UTC_OFFSET_MINUTES) {
            // Java monitors are reentrant, so getUtcOffset taking the same lock again cannot
            // deadlock.
            return getUtcOffset(id) != OFFSET_UNDEFINED;
        }
    }

    public String getUtcOffsetForDisplay(ControllerIdentifier id) {
        // The offset is read once, so the undefined check and the formatting use the same value
        // even if another thread changes it.
        int offset = getUtcOffset(id);
        if (offset == OFFSET_UNDEFINED) {
            return OFFSET_UNDEFINED_STR;
        }
        String offsetAsHoursMinutes = ImTimeHelper.convertMinutesToHourMinutes(offset);
        String res = AppCore.getContext().getString(R.string.gmt) + " ";
        // Only positive offsets get an explicit "+" here; zero and negative offsets get none.
        if (offset > 0) {
            res += "+";
        }
        res += offsetAsHoursMinutes;
        return res;
    }

    /**
     * Clears all data!
     */
    public void reset() {
        synchronized (UTC_OFFSET_MINUTES) {
            UTC_OFFSET_MINUTES.clear();
        }
    }

}
