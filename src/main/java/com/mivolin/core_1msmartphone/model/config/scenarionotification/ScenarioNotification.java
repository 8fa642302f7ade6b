/*
 * Holds one configured scenario notification: its own key, the key of the controller it belongs
 * to, the key of its message text, the delivery provider, a list of address keys and an int of
 * display flags. Every read or change of the address list locks on that list. The four boolean
 * accessors do no bit work of their own; each one asks ScenarioNotificationHelper to read or write
 * one bit of mVisualType.
 */
package com.mivolin.core_1msmartphone.model.config.scenarionotification;

import com.mivolin.core_1msmartphone.model.config.scenarionotification.notification_provider.NotificationProviderType;
import com.mivolin.core_1msmartphone.utils.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class ScenarioNotification implements Serializable {

    /**
     * Both the lock and the storage for the address keys. The field is final, so callers can only
     * refill it through the methods below, and it is serialized along with the object.
     */
    private final ArrayList<String> KEYS_OF_ADDRESSES = new ArrayList<>();

    private String mKey;
    private String mControllerKey;
    private String mKeyOfMessage;
    private NotificationProviderType mProvider;

    /**
     * The no-arg constructor leaves the address list empty and mVisualType at 0, and fills the key
     * with 10 random characters from the 62 digits and Latin letters given below.
     */
    public ScenarioNotification() {
        mProvider = NotificationProviderType.Undefined;
        mControllerKey = "";
        mKeyOfMessage = "";
        String key = StringHelper.generateRandomString(10,
                "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM");
        mKey = key;
    }

    public ScenarioNotification(String key, String controllerKey, NotificationProviderType provider,
                                ArrayList<String> addressKeys, String keyOfMessage,
                                int visualType) {
        // The Undefined value is overwritten two lines later by the provider argument. A null
        // addressKeys list makes setKeysOfAddresses throw NullPointerException.
        mProvider = NotificationProviderType.Undefined;
        this.mKey = key;
        this.mControllerKey = controllerKey;
        this.mProvider = provider;
        setKeysOfAddresses(addressKeys);
        this.mKeyOfMessage = keyOfMessage;
        this.mVisualType = visualType;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    public String getControllerKey() {
        return mControllerKey;
    }

    public void setControllerKey(String controllerKey) {
        this.mControllerKey = controllerKey;
    }

    public String getKeyOfMessage() {
        return mKeyOfMessage;
    }

    public void setKeyOfMessage(String keyOfMessage) {
        mKeyOfMessage = keyOfMessage;
    }

    public NotificationProviderType getProvider() {
        return mProvider;
    }

    public void setProvider(NotificationProviderType provider) {
        mProvider = provider;
    }

    /**
     * Returns a snapshot copied under the lock, so changing the returned list does not change this
     * notification.
     */
    public ArrayList<String> getKeysOfAddresses() {
        ArrayList<String> addressKeys = new ArrayList();
        synchronized (KEYS_OF_ADDRESSES) {
            addressKeys.addAll(KEYS_OF_ADDRESSES);
        }
        return addressKeys;
    }

    /**
     * Replaces the whole list in one locked step, so a reader never sees it half cleared. Passing
     * null throws from addAll after the list has already been cleared.
     */
    public void setKeysOfAddresses(ArrayList<String> addressesKeys) {
        synchronized (KEYS_OF_ADDRESSES) {
            KEYS_OF_ADDRESSES.clear();
            KEYS_OF_ADDRESSES.addAll(addressesKeys);
        }
    }

    public int getCountOfAddresses() {
        synchronized (KEYS_OF_ADDRESSES) {
            return KEYS_OF_ADDRESSES.size();
        }
    }

    public void addKeyOfAddress(String key) {
        synchronized (KEYS_OF_ADDRESSES) {
            KEYS_OF_ADDRESSES.add(key);
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first equal key, so if a key was added twice, one
     * copy stays.
     */
    public void removeKeyOfAddress(String key) {
        synchronized (KEYS_OF_ADDRESSES) {
            KEYS_OF_ADDRESSES.remove(key);
        }
    }

    public void removeAllKeysOfAddresses() {
        synchronized (KEYS_OF_ADDRESSES) {
            KEYS_OF_ADDRESSES.clear();
        }
    }

    /**
     * Decoded from bit 15 of mVisualType, where a bit value of 0 means true. When mVisualType is
     * 0, as after the no-arg constructor, speak aloud and vibrate read as true and both network
     * flags read as false.
     */
    public boolean isNeedSpeakAloud() {
        return ScenarioNotificationHelper.getFlagValueFromInt_NeedSpeakAloud(mVisualType);
    }

    public void setNeedSpeakAloud(boolean needSpeakAloud) {
        mVisualType = ScenarioNotificationHelper.addFlagSpeakAloud(mVisualType, needSpeakAloud);
    }

    public boolean isNeedVibrate() {
        return ScenarioNotificationHelper.getFlagValueFromInt_NeedVibrate(mVisualType);
    }

    public void setNeedVibrate(boolean needVibrate) {
        mVisualType = ScenarioNotificationHelper.addFlagVibrate(mVisualType, needVibrate);
    }

    public boolean isNeedShowAtHomeNetwork() {
        return ScenarioNotificationHelper.getFlagValueFromInt_NeedShowAtHomeNetwork(mVisualType);
    }

    public void setNeedShowAtHomeNetwork(boolean needShowAtHomeNetwork) {
        mVisualType = ScenarioNotificationHelper.addFlagShowAtHomeNetwork(mVisualType, needShowAtHomeNetwork);
    }

    public boolean isNeedShowAtNotHomeNetwork() {
        return ScenarioNotificationHelper.getFlagValueFromInt_NeedShowAtNotHomeNetwork(mVisualType);
    }

    public void setNeedShowAtNotHomeNetwork(boolean needShowAtNotHomeNetwork) {
        mVisualType = ScenarioNotificationHelper.addFlagShowAtNotHomeNetwork(mVisualType, needShowAtNotHomeNetwork);
    }

    /**
     * Overwrites all four flag bits at once, along with any other bits the int carries.
     */
    public void setVisualType(int visualType) {
        this.mVisualType = visualType;
    }

    public int getVisualType() {
        return mVisualType;
    }

    private int mVisualType;
}
