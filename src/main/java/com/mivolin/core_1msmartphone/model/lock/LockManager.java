/*
 * Keeps a single app-wide pattern lock in preferences, where the absence marker stands for "no
 * lock". Each check reads the stored value back on every call rather than caching it.
 */
package com.mivolin.core_1msmartphone.model.lock;

import androidx.annotation.NonNull;

import com.mivolin.core_1msmartphone.model.preferences.PreferencesHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class LockManager {

  private static final String TAG = "1m_c" + LockManager.class.getSimpleName();
  private static final String TAG_LOG = "c" + LockManager.class.getSimpleName() + " ";

  private static final String PATTERN_LOCK_ABSENT = "";

  private static LockManager mInstance;
  private LockManager() {}

  /**
   * Lazily creates the one instance. It is synchronized so that two threads calling it first
   * cannot build two instances.
   */
  public static synchronized LockManager getInstance() {
    if (mInstance == null) {
      mInstance = new LockManager();
    }

    return mInstance;
  }

  public void savePatternLock(@NonNull String patternLock) {
    MivoLinLogWriter.getInstance().addLog(TAG_LOG + "savePatternLock() ");
    PreferencesHelper.savePatternLock(patternLock);
  }

  public boolean isExistPatternLock() {
    return !getStoredPatternLock().equals(PATTERN_LOCK_ABSENT);
  }

  public boolean needVerifiedPatternLock() {
    return PreferencesHelper.isLockAtStart() && isExistPatternLock();
  }

  /**
   * Empty input is rejected up front, so an empty guess never matches, even when nothing is
   * stored.
   */
  public boolean isCorrectPatternLock(@NonNull String patternLock) {
    String storedPatternLock = getStoredPatternLock();
    return (!patternLock.equals(PATTERN_LOCK_ABSENT) &&
      patternLock.equals(storedPatternLock));
  }

  private String getStoredPatternLock() {
    return PreferencesHelper.getPatternLock(PATTERN_LOCK_ABSENT);
  }
}
