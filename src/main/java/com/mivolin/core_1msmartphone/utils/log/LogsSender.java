/*
 * Builds one zip of all log files and emails it. The files come from MivoLinLogWriter's log folder
 * and from the app's internal files folder, where only names starting with the inner log prefix
 * are taken. zipLogs_Dir writes logs_im.zip into the cache dir and then deletes the inner-folder
 * originals. sendLogs_IntentEmail only reads that zip path, so it should run after zipLogs_Dir.
 * Expected failures surface as LogsSendException with a localized message, and other errors are
 * appended to the log.
 */
package com.mivolin.core_1msmartphone.utils.log;

import android.app.Activity;

import androidx.core.content.FileProvider;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.R;
import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.EmailHelper;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Класс для работы с логами.
 * Содержит только статические методы.
 */

public class LogsSender {
    private static final String TAG = "1m_c" + LogsSender.class.getSimpleName();
    private static final String TAG_LOG = "c" + LogsSender.class.getSimpleName() + " ";
    //Имя zip-файла с логами.
    private static final String ZIP_LOG_FILE_NAME = "logs_im.zip";

    /*
     * Zip-заливка всех логов из папки DIR_LOGS и из Inner folder-а.
     */
    public static void zipLogs_Dir() throws LogsSendException {
        List<File> filesFromInnerFolder = getLogsFilesFromInnerFolder();
        File dirLogs = null;
        try {
            // Any failure to locate the folder is swallowed and leaves dirLogs null, which the
            // next step turns into an empty array.
            dirLogs = MivoLinLogWriter.getInstance().getFolderForLogs();
        } catch (Exception e) {}

        File[] files = new File[0];
        try {
            // listFiles is called twice and can return null. Falling back to an empty array keeps
            // the count below valid.
            files = dirLogs == null || dirLogs.listFiles() == null ? new File[0] : dirLogs.listFiles();
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "zipLogs_CacheDir() Exception = " + e);
        }
        // Throws only when both sources are empty. For example, 0 log files plus 1 inner file
        // still proceeds.
        if ((files.length + filesFromInnerFolder.size()) < 1) {
            throw new LogsSendException(AppCore.getContext().getString(R.string.logs_absent));
        }

        // Deletes the archive from any earlier run before a new one is built at the same path.
        removeZipFileOfLogs_Dir();

        // Log-folder paths take indices 0 to files.length-1 and inner files follow. For example, 3
        // log files and 2 inner files give a length of 5, with the inner files at indices 3 and 4.
        String[] names = new String[files.length + filesFromInnerFolder.size()];
        int i = 0;
        try {
            int count = 0;
            for (File file : files) {
                names[count] = file.getAbsolutePath();
                count++;
            }
            // i becomes the first free index after the log-folder paths.
            i = count;
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "zipLogs_Dir() Exception = " + e);
            // If filling fails, the array is rebuilt to hold only the inner files. i is still 0,
            // so they fill it from the start.
            names = new String[filesFromInnerFolder.size()];
        }
        for (File file : filesFromInnerFolder) {
            names[i] = file.getAbsolutePath();
            i++;
        }
        try {
            // The zip is written to the absolute path of logs_im.zip in the cache dir.
            ZipUtils.zip(names, getFileNameOfZipLogs());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "zipLogs_Dir() Exception = " + e);
            throw new LogsSendException(AppCore.getContext().getString(R.string.failed_zip_logs));
        }

        // Inner files are deleted only after a successful zip, because a zip failure throws before
        // this line.
        FileHelper.removeFiles(filesFromInnerFolder);
    }

    /*
     * Получить файлы с логами из Inner folder-а.
     */
    private static List<File> getLogsFilesFromInnerFolder() {
        List<File> result = new ArrayList<>();
        File filesDir = AppCore.getContext().getFilesDir();
        if (filesDir == null) return result;
        File[] innerFilesDir = filesDir.listFiles();
        for (File file : innerFilesDir) {
            // An indexOf result of 0 means the file name starts with the inner log prefix.
            if (file.isFile() && file.getName().indexOf(MivoLinLogWriter.INNER_LOG_FILE_PREFIX) == 0) {
                result.add(file);
            }
        }
        return result;
    }

    /*
     * Отправка сообщения с логами по почте с помощью почтовой программы через Intent.
     */
    public static void sendLogs_IntentEmail(Activity activity) throws LogsSendException {
        try {
            // Any failure while building the recipients, subject or text, or while sending, is
            // logged and rethrown as failed_send_logs.
            String[] emailAddress = getEmailAddresses();

            String subject = getEmailSubject();

            String text = getEmailText();

            sendLogs_IntentEmail(activity, emailAddress, subject, text);
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendLogs_IntentEmail() Exception = " + e);
            throw new LogsSendException(AppCore.getContext().getString(R.string.failed_send_logs));
        }
    }

    /*
     * Get email addresses
     */
    private static String[] getEmailAddresses() {
        // There is only one recipient, the support address taken from a string resource.
        String[] result = {AppCore.getContext().getString(R.string.email_support_android_app)};
        return result;
    }

    /*
     * Get email subject
     */
    private static String getEmailSubject() {
        String result = AppCore.getContext().getString(R.string.email_subject_logs);
        return result;
    }

    /*
     * Get text for email
     */
    private static String getEmailText() {
        String result = "";
        // The body lists app version, then device brand, model and Android version, then a blank
        // line, then the localized problem prompt.
        result += "app ver.: " + AppCore.getAppVersion() + "\n";
        result += "device: " + DeviceHelper.getDeviceBrandModelAndroidVersion() + "\n";
        result += "\n";
        result += AppCore.getContext().getResources().getString(R.string.email_logs_problem) + "\n";
        result += "\n";

        return result;
    }

    /*
     * Отправка сообщения с логами по почте с помощью почтовой программы через Intent.
     */
    public static void sendLogs_IntentEmail(Activity activity, String[] emailAddress, String subject, String text) throws LogsSendException {
        try {
            // FileProvider.getUriForFile throws if the authority is not a declared provider or the
            // zip is outside its configured paths. That error is reported as failed_send_logs.
            EmailHelper.sendEmailIntent(activity, emailAddress, subject, text, FileProvider.getUriForFile(activity, "com.mivolin.devices.filesprovider", getFileOfZipLogs()));
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendLogs_IntentEmail() Exception = " + e);
            throw new LogsSendException(AppCore.getContext().getString(R.string.failed_send_logs));
        }
    }

    /*
     * Удаление zip-файла с логами из папки кэша.
     */
    public static void removeZipFileOfLogs_Dir() {
        try {
            // A failed removal is only logged, so zipping still continues.
            FileHelper.removeFile(getFileNameOfZipLogs());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeZipFileOfLogs_Dir() Exception = " + e);
        }
    }

    /*
     * Построение папки и имени файла с логами.
     * Zip-файл с логами находится в папке кэша.
     */
    private static File getFileOfZipLogs() {
        // The empty child name makes dir denote the cache directory itself.
        File dir = new File(AppCore.getContext().getCacheDir(), "");
        File file = new File(dir, LogsSender.ZIP_LOG_FILE_NAME);
        return file;
    }

    /**
     * The zip step and the removal step both use this path, so they always act on the same file.
     */
    private static String getFileNameOfZipLogs() {
        File file = getFileOfZipLogs();
        String result = file.getAbsolutePath();
        return result;
    }

}
