/*
 * Holds one smartphone's record: identifiers, descriptive strings, a last-seen time and a list of
 * system keys. The key list is the only state guarded by a lock. Every read copies it, and every
 * write replaces or edits it inside a block synchronized on the list. The other fields are plain,
 * unsynchronized values. Keys can be set from a list or from one string split on a fixed divider,
 * and clone round-trips them through that string form.
 */
package com.mivolin.core_1msmartphone.model.smartphone;

import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class Smartphone implements Serializable {

    /**
     * Final and used as its own lock, so the list object is never swapped; setters change its
     * contents instead.
     */
    private final ArrayList<String> SYSTEMS_KEYS = new ArrayList<>();

    private String mUid;
    private String mModel;
    private String mDescription;
    private String mFcm;
    private String mMac;
    private String mDescriptionAtServer;

    private long mLastSeenAtServer;

    /**
     * Builds from a stored form where the system keys arrive as one divider-joined string.
     */
    public Smartphone(String uid, String model, String description, String fcm,
                      String systemsKeys, long lastSeenAtServer, String mac,
                      String descriptionAtServer) {
        this.setUid(uid);
        mModel = model;
        mDescription = description;
        mFcm = fcm;
        this.setSystemsKeysFromString(systemsKeys);
        mLastSeenAtServer = lastSeenAtServer;
        mMac = mac;
        mDescriptionAtServer = descriptionAtServer;
    }

    public Smartphone(String uid, String model, String description, String fcm,
                      ArrayList<String> systemsKeys, long lastSeenAtServer,
                      String mac, String descriptionAtServer) {
        this.setUid(uid);
        mModel = model;
        mDescription = description;
        mFcm = fcm;
        this.setSystemKeys(systemsKeys);
        mLastSeenAtServer = lastSeenAtServer;
        mMac = mac;
        mDescriptionAtServer = descriptionAtServer;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        // The stored uid is what createUid20Bytes returns for the argument, not the argument
        // itself.
        mUid = SmartphonesUtils.createUid20Bytes(uid);
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getFcm() {
        return mFcm;
    }

    public void setFcm(String fcm) {
        mFcm = fcm;
    }

    /**
     * Returns a fresh copy made under the lock, so callers can iterate or change it without racing
     * writers or touching this object's keys.
     */
    public ArrayList<String> getSystemsKeys() {
        ArrayList<String> systemsKeys = new ArrayList<>();
        synchronized (SYSTEMS_KEYS) {
            systemsKeys.addAll(SYSTEMS_KEYS);
        }
        return systemsKeys;
    }

    public String getSystemsKeysAsString() {
        return StringHelper.createStringByWordsWithDivider(getSystemsKeys(),
                DIVIDER_SYSTEMS_KEYS);
    }

    /**
     * Replaces the whole content in one locked step, so readers never see a half-cleared list; the
     * given list is copied as is, duplicates included.
     */
    public void setSystemKeys(ArrayList<String> systemsKeys) {
        synchronized (SYSTEMS_KEYS) {
            SYSTEMS_KEYS.clear();
            SYSTEMS_KEYS.addAll(systemsKeys);
        }
    }

    /**
     * An empty string gives an empty list instead of being handed to the splitter. Any other
     * string is split on DIVIDER_SYSTEMS_KEYS, the same divider getSystemsKeysAsString uses. A
     * null string throws NullPointerException at the equals call.
     */
    public void setSystemsKeysFromString(String systemsKeys) {
        this.setSystemKeys(systemsKeys.equals("") ?
                new ArrayList<String>() :
                StringHelper.getSubstrings_ArrayList(systemsKeys,
                        DIVIDER_SYSTEMS_KEYS));
    }

    private static final String DIVIDER_SYSTEMS_KEYS = "!,!";

    public boolean containsSystemKey(String systemKey) {
        synchronized (SYSTEMS_KEYS) {
            return SYSTEMS_KEYS.contains(systemKey);
        }
    }

    /**
     * The check and the add happen under one lock, so concurrent calls cannot add the same key
     * twice through this method.
     */
    public void addSystemKey(String systemKey) {
        synchronized (SYSTEMS_KEYS) {
            if (SYSTEMS_KEYS.contains(systemKey))
                return;
            SYSTEMS_KEYS.add(systemKey);
        }
    }

    /**
     * ArrayList.remove drops only the first occurrence; an absent key leaves the list unchanged.
     */
    public void removeSystemKey(String systemKey) {
        synchronized (SYSTEMS_KEYS) {
            SYSTEMS_KEYS.remove(systemKey);
        }
    }

    @Override
    public Smartphone clone() {
        return new Smartphone(this.getUid(), this.getModel(),
                this.getDescription(), this.getFcm(),
                this.getSystemsKeysAsString(), this.getLastSeenAtServer(),
                this.getMac(), this.getDescriptionAtServer());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof Smartphone))
            return false;

        // Delegates to the static comparison with this object and the cast argument.
        return Smartphone.this.isEqual(Smartphone.this, (Smartphone) o);
    }

    /**
     * Built from the same string fields that isEqual compares. The system keys are left out,
     * because their comparison ignores order and duplicates.
     */
    @Override
    public int hashCode() {
        int result = 0;
        for (String field : new String[]{mUid, mModel, mDescription, mFcm, mMac,
                mDescriptionAtServer})
            result = 31 * result + (field == null ? 0 : field.hashCode());
        return result;
    }

    private static boolean isEqual(Smartphone smartphone1, Smartphone smartphone2) {
        if (smartphone1 == null || smartphone2 == null)
            return false;

        // Each string field must match exactly; the key lists are read as copies and compared
        // last.
        return smartphone1.getUid().equals(smartphone2.getUid()) &&
                smartphone1.getModel().equals(smartphone2.getModel()) &&
                smartphone1.getDescription().equals(smartphone2.getDescription()) &&
                smartphone1.getFcm().equals(smartphone2.getFcm()) &&
                smartphone1.getMac().equals(smartphone2.getMac()) &&
                smartphone1.getDescriptionAtServer().equals(smartphone2.getDescriptionAtServer()) &&
                isSystemKeysEquals(smartphone1.getSystemsKeys(),
                        smartphone2.getSystemsKeys());
    }

    /**
     * Sizes must be equal and every key of the first must be present in the second. For example,
     * [a, b] and [b, a] match, while [a, b] against [a, c] fails on b.
     */
    private static boolean isSystemKeysEquals(Collection<String> systemsKeys1,
                                              Collection<String> systemsKeys2) {
        if (systemsKeys1 == null || systemsKeys2 == null)
            return false;
        if (systemsKeys1.size() != systemsKeys2.size())
            return false;
        for (String systemKey1 : systemsKeys1) {
            if (!systemsKeys2.contains(systemKey1))
                return false;
        }
        return true;
    }

    public long getLastSeenAtServer() {
        return mLastSeenAtServer;
    }

    public void setLastSeenAtServer(long lastSeen) {
        this.mLastSeenAtServer = lastSeen;
    }

    public String getMac() {
        return mMac;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public String getDescriptionAtServer() {
        return mDescriptionAtServer;
    }

    public void setDescriptionAtServer(String descriptionAtServer) {
        this.mDescriptionAtServer = descriptionAtServer;
    }
}
