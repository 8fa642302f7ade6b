/*
 * Packs collected log files into a single zip in internal storage and hands it to an email intent.
 * zipLogs_CacheDir gathers the files of the cache logs folder and the internal files whose names
 * start with the inner-log prefix. It deletes the previous zip, builds the new one, and then
 * deletes the inner files. sendLogs_IntentEmail attaches the zip at that same fixed path, so
 * zipping must come first. Failures are logged through MivoLinLogWriter and surface as
 * LogsSendException with a localized message.
 */
package com.mivolin.imcontrollers.utils.log;

import android.app.Activity;

import com.mivolin.core_1msmartphone.utils.DeviceHelper;
import com.mivolin.core_1msmartphone.utils.EmailHelper;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.ZipUtils;
import com.mivolin.imcontrollers.App;
import com.mivolin.imcontrollers.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogsSender {

    private static final String TAG = "1m_cLogsSender";
    private static final String TAG_LOG = "cLogsZipper ";

    private static final String ZIP_LOG_FILE_NAME_INNER = "logs_inner.zip";

    /**
     * Cache-folder files stay in place after zipping, while inner files are deleted, and only
     * after the zip succeeds.
     */
    public static void zipLogs_CacheDir() throws LogsSendException {
        // inner log files, removed after zipping
        List<File> filesOfLogsInInnerDir = getLogsFilesFromInnerFolder();

        // Any failure to locate the folder leaves it null, and a null folder is treated as empty.
        File folderForLogs = null;
        try {
            folderForLogs = MivoLinLogWriter.getInstance().getFolderForLogs();
        } catch (Exception e){}

        File[] files;
        try {
            // listFiles returns null when the path is not a readable directory; it is called again
            // for the assignment, so the contents may change between the check and the use.
            if (folderForLogs == null || folderForLogs.listFiles() == null) {
                files = new File[]{};
            } else {
                files = folderForLogs.listFiles();
            }
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "zipLogs_CacheDir() Exception = " + e);
            files = new File[]{};
        }

        // Example: 3 cache files and 2 inner files give count 5; with none of either, logs_absent
        // is thrown before the old zip is touched.
        int count = files.length + filesOfLogsInInnerDir.size();
        if (count < 1) {
            throw new LogsSendException(App.getContext().getString(R.string.logs_absent));
        }

        // The previous archive is deleted before the new one is built at the same path.
        removeZipFileOfLogs_InnerDir();

        // Cache files fill the array first and inner files follow from index, so the zip input
        // lists cache logs before inner logs.
        String[] fileNames = new String[count];
        int index = 0;
        try {
            // copy log FILES of the cache logs folder
            int copied = 0;
            for (File file : files) {
                fileNames[copied] = file.getAbsolutePath();
                copied++;
            }
            index = copied;
        } catch(Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "zipLogs_CacheDir() Exception = " + e);
            fileNames = new String[filesOfLogsInInnerDir.size()];
        }

        // copy log FILES of the inner dir
        for (File file : filesOfLogsInInnerDir) {
                fileNames[index] = file.getAbsolutePath();
                index++;
        }

        try {
            // Writes to the fixed internal-storage path that sendLogs_IntentEmail later attaches.
            ZipUtils.zip(fileNames, getFileNameOfZip_InnerDir());
        } catch (Exception e) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "zipLogs_CacheDir() Exception = " + e);
            throw new LogsSendException(App.getContext().getString(R.string.failed_zip_logs));
        }

        // clear logs on store when created zip, (otherwise in next zip will be added old logs)
        FileHelper.removeFiles(filesOfLogsInInnerDir);

        return;
    }

    /**
     * Returns regular files in the internal files directory whose names begin with
     * INNER_LOG_FILE_PREFIX (indexOf == 0 is a starts-with test); the zip and subdirectories are
     * left out.
     */
    private static List<File> getLogsFilesFromInnerFolder() {
        List<File> files = new ArrayList<>();
        File folderForLogs = null;
        folderForLogs = App.getContext().getFilesDir(); // inner folder, inner_log files are here
        if (folderForLogs == null)
            return files;
        for (final File fileEntry : folderForLogs.listFiles()) {
            if (fileEntry.isFile()
                    && fileEntry.getName().indexOf(MivoLinLogWriter.INNER_LOG_FILE_PREFIX) == 0) {
                files.add(fileEntry);
            }
        }
        return files;
    }

    /**
     * Recipients, subject and body come from resources and device info; if building the attachment
     * File throws, the email intent still starts with a null attachment.
     */
    public static void sendLogs_IntentEmail(Activity activity) throws LogsSendException {
        File fileAttachmentLogs = null;
        try {
            String[] emailAddresses = getEmailAddresses();
            fileAttachmentLogs = null;
            String subject = getEmailSubject();
            String text = getEmailText();
            try {
                // Only builds a File for the path; whether the zip exists depends on an earlier
                // zipLogs_CacheDir call.
                fileAttachmentLogs = getEmailAttachment_FromInnerDir();
            } catch (Exception e) {
                e.printStackTrace();
            }
            EmailHelper.sendEmailIntent(activity, emailAddresses, subject, text, fileAttachmentLogs);
        } catch(Exception ex) {
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "sendLogs_IntentEmail() Exception = " + ex);
            throw new LogsSendException(App.getContext().getString(R.string.failed_send_logs));
        }
    }


    private static String[] getEmailAddresses() {
        return new String[] {App.getContext().getString(R.string.email_support_android_app)};
    }

    private static String getEmailSubject() {
        return App.getContext().getString(R.string.email_subject_logs);
    }

    /**
     * Body layout: version line, device line, blank line, localized problem text, then two
     * newlines.
     */
    private static String getEmailText() {
        String emailText = "";
        emailText += "app ver.: " + App.getAppVersion() + "\n";
        emailText += "device: " + DeviceHelper.getDeviceBrandModelAndroidVersion() + "\n";
        emailText += "\n";
        emailText += App.getContext().getResources().getString(R.string.email_logs_problem);
        emailText += "\n\n";
        return emailText;
    }

    private static File getEmailAttachment_FromInnerDir(){
        return new File(getFileNameOfZip_InnerDir());
    }

    /**
     * Deletion errors are logged and swallowed, so callers carry on even if the old zip remains.
     */
    public static void removeZipFileOfLogs_InnerDir() {
        try {
            FileHelper.removeFile(getFileNameOfZip_InnerDir());
        } catch (Exception e){
            MivoLinLogWriter.getInstance().addLog(TAG_LOG + "removeZipFileOfLogs_InnerDir() Exception = " + e);
        }
    }

    private static String getFileNameOfZip_InnerDir() {
        // Internal files directory, "/", then the fixed zip file name.
        return App.getContext().getFilesDir() + "/" + ZIP_LOG_FILE_NAME_INNER;
    }
}
