package com.mivolin.core_1msmartphone.utils.log;

import android.os.Environment;
import android.util.Log;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.FileHelper;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//Class for work with log
public class MivoLinLogWriter {
    private static final String TAG = "1m_c" + MivoLinLogWriter.class.getSimpleName();
    private static final String TAG_LOG = "c" + MivoLinLogWriter.class.getSimpleName() + " ";
    private static final String DIR_LOGS = "logs";

    //Whether logs are also printed to Logcat
    private boolean mNeedDebugLogs;

    //The number of records in - one file with logs.
    private static final int MAX_LOGS_COUNT_IN_FILE = 2000;
    //Maximum folder size (with logs in file system)
    private static long MAX_LOGS_FOLDER_SIZE = 20000000;//20Mb

    //Single instance of this class
    private static MivoLinLogWriter writer;

    //Number of records in the current file - part of logs
    private int logsCount = 0;
    //Number of the current file (part of logs)
    private int logsPart = 0;
    //This flag that starts of writing a log to the next file occurs
    private AtomicBoolean mIsCreatingFileStartLog = new AtomicBoolean(false);
    //The first element of the new event list
    private Event eventLog = new Event("1mSmartLog part " + logsPart);
    //Event list - part of logs
    private CopyOnWriteArrayList<Event> log;

    private MivoLinLogWriter() {
        log = new CopyOnWriteArrayList<Event>();
    }

    public static MivoLinLogWriter getInstance() {
        if (writer == null) {
            writer = new MivoLinLogWriter();
        }
        return writer;
    }

    //Start the first part of logs
    public void start() {
        // Resets part numbering only. Events already in the list stay and go into the next commit.
        eventLog = new Event("1mSmartLog part 0");
        getInstance().add(eventLog);
        logsCount = 0;
        logsPart = 0;
        addLog("start part 0");
    }

    //Add an Event to the list of events
    public void add(Event event) {
        // Events are written in the order they were added.
        log.add(event);
    }

    //Clear logs
    private void clearLogs() {
        log = new CopyOnWriteArrayList<Event>();
    }

    //Check the quantity (size) of logs in the ApplicationFolderForCache and delete the oldest logs
    public void removeOldLogs() {
        final File sdPath = getFolderForLogs();
        if (sdPath == null) return;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    if (sdPath.listFiles() != null) {
                        // Deletes the oldest file, one at a time, until the folder's direct files
                        // total at most 20,000,000 bytes.
                        while (getFolderSize(sdPath) > MAX_LOGS_FOLDER_SIZE) {
                            sdPath.listFiles()[getOldestFile(sdPath.listFiles())].delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread t = new Thread(r);
        // Daemon thread, so the cleanup never keeps the process alive.
        t.setDaemon(true);
        t.start();
    }

    //Calculating the size of a folder
    private long getFolderSize(File directory) {
        if (null == directory)
            return 0;

        long length = 0;
        try {
            if (!directory.isDirectory())
                return 0;
            // Only direct children are counted. A subfolder adds its own entry length, not the
            // size of its contents.
            for (int i = 0; i < directory.listFiles().length; i++) {
                try {
                    length += directory.listFiles()[i].length();
                } catch (Exception e) {
                    addLog(TAG_LOG+"Exception = " + e);
                }
            }
        } catch (Exception e) {
            addLog(TAG_LOG + "Exception = " + e);
        }
        return length;
    }

    //Define the index of the oldest file
    private int getOldestFile(File[] files) {
        if (null == files)
            return -1;
        int oldestFileIndex = -1;
        long minDate = Long.MAX_VALUE;
        for (int i = 0; i < files.length; i++) {
            // The strict comparison keeps the first of equally old files. The result is -1 for an
            // empty array.
            if (files[i].lastModified() < minDate) {
                minDate = files[i].lastModified();
                oldestFileIndex = i;
            }
        }
        return oldestFileIndex;
    }

    //Writing the list of Events to the file
    public void commit() {
        if (log.size() > 0) {
            // Names have one-second resolution, so two commits in the same second target the same
            // file.
            String fileName = "log " + new SimpleDateFormat("yyyy_MM_dd HH_mm_ss").format(new Date()) + ".xml";
            DocumentBuilderFactory docFactory = null;
            try {
                docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.newDocument();
                Element rootElement = doc.createElement("root");
                for (Event event : log) {
                    event.addToDoc(doc, rootElement);
                }
                doc.appendChild(rootElement);
                // Nothing is written unless external storage is mounted, whichever folder
                // getFolderForLogs returns.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return;
                }
                File dirLogs = getFolderForLogs();
                if(dirLogs == null) return;

                if (dirLogs.exists()) {
                    dirLogs.mkdirs();
                }
                File file = new File(dirLogs, fileName);
                try {
                    file.createNewFile();
                    DOMSource domSource = new DOMSource(doc);
                    StringWriter sw = new StringWriter();
                    StreamResult sr = new StreamResult(sw);
                    TransformerFactory tf = TransformerFactory.newInstance();
                    Transformer transformer = tf.newTransformer();
                    transformer.transform(domSource, sr);
                    FileHelper.saveStringToFile(file, sw.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TransformerConfigurationException e) {
                    e.printStackTrace();
                } catch (TransformerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    //Writing the list of Events to the file
    private void commit_InnerFolder() {
        if (log.size() > 0) {
            // LogsSender collects inner files by this prefix, so it must stay at the start of the
            // name.
            String fileName = INNER_LOG_FILE_PREFIX + new SimpleDateFormat("yyyy_MM_dd HH_mm_ss").format(new Date()) + ".xml";
            DocumentBuilderFactory docFactory = null;
            try {
                docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.newDocument();
                Element rootElement = doc.createElement("root");
                for (Event event : log) {
                    event.addToDoc(doc, rootElement);
                }
                doc.appendChild(rootElement);

                // App-private files folder, so no storage-state check is made here.
                File filesDir = AppCore.getContext().getFilesDir();
                if(filesDir == null) return;
                File file = new File(filesDir, fileName);
                try {
                    file.createNewFile();
                    DOMSource domSource = new DOMSource(doc);
                    StringWriter sw = new StringWriter();
                    StreamResult sr = new StreamResult(sw);
                    TransformerFactory tf = TransformerFactory.newInstance();
                    Transformer transformer = tf.newTransformer();
                    transformer.transform(domSource, sr);
                    FileHelper.saveStringToFile(file, sw.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TransformerConfigurationException e) {
                    e.printStackTrace();
                } catch (TransformerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    File getFolderForLogs() {
        File appDirCache = FileHelper.getApplicationFolderForCache();
        if (appDirCache == null) {
            // Fallback to the internal cache. Read access is limited to the owner.
            appDirCache = AppCore.getContext().getCacheDir();
            if (appDirCache == null) {
                return null;
            } else {
                //Make the folder readable by the owner only
                appDirCache.setReadable(false, false);
                appDirCache.setReadable(true, true);
            }
        }
        try {
            // Logs live in the "logs" subfolder, which is created if absent and made readable by
            // the owner only.
            File dirLogs = new File(appDirCache.getAbsolutePath() + "/" + DIR_LOGS);
            if (!dirLogs.exists()) dirLogs.mkdirs();
            //Make the folder readable by the owner only
            dirLogs.setReadable(false, false);
            dirLogs.setReadable(true, true);
            return dirLogs;
        } catch (Exception e) {
            return null;
        }
    }

    //Adding a Log to the list of Events
    public void addLog(String log) {
        //Infinite loop protection. If the flag is raised, the logs are not written and should not be written.
        if (mIsCreatingFileStartLog.get()) {
            printThisLogAsDebugLogToConsole(log + " RETURN mIsCreatingFileStartLog == TRUE");
            return;
        }
        //This method adds logs to the eventLog.
        // If if the maximum number of logs is reached, the current event list is moved to the file,
        // new Event is created and a new eventLog is begun.
        addLogToFileLogs(log);
        //Log is printed as Debug in Logcat
        printThisLogAsDebugLogToConsole(log);
    }

    private void addLogToFileLogs(String log) {
        // Each stored message ends with a line break in the XML text.
        log += '\n';
        eventLog.addAction(log);
        // The action is stored before this check, so with a limit of 2000 a part holds 2001
        // counted lines plus the "end of part" line.
        if (logsCount < MAX_LOGS_COUNT_IN_FILE) {
            logsCount++;
        } else {
            // Raised before rolling over. While it is set, addLog only prints to Logcat, so the
            // two addLog calls below never reach the file.
            mIsCreatingFileStartLog.set(true);
            removeOldLogs();
            eventLog.addAction("end of part " + logsPart);
            // Order matters: commit writes the whole list, clearLogs empties it, and only then is
            // the new part's Event added, so the new Event survives the clear.
            writer.commit();
            writer.clearLogs();
            logsPart++;
            eventLog = new Event("1mSmartLog" + " part " + logsPart);
            writer.add(eventLog);
            logsCount = 0;
            addLog("start of part " + logsPart);
            // The argument is still evaluated while the flag is up, so AppCore.getModel() must be
            // available whenever a rollover happens.
            addLog(AppCore.getModel().getCommonInfoForLog());
            mIsCreatingFileStartLog.set(false);
        }
    }

    //Write the added logs to a file
    public void writeAddedLogsToFile() {
        writer.commit();
    }

    static final String INNER_LOG_FILE_PREFIX = "inner_log";

    public void writeAddedLogsToFile_InnerFolder() {
        writer.commit_InnerFolder();
    }

    //Log is printed as Debug in Logcat
    private void printThisLogAsDebugLogToConsole(String log) {
        // Tag parsing and printing are both skipped when debug logs are off.
        if (mNeedDebugLogs) {
            printDebugLogToConsole(create1MTagByLog(log), createMessageByLog(log));
        }
    }

    //We need to check the incoming string (string log) in accordance with the format that we expect, to avoid failures
    //Logs incoming format ""tagWithoutTag Message""
    //The incoming string is in the property format. Tag - Message
    //Space is used as a separator
    //In this case, the tag will be tag, and the Message is Message
    private String create1MTagByLog(String log) {
        String result = "";
        String beforeSpace = "";
        try {
            // "cTag message" gives the tag "1m_cTag". With no space, indexOf returns -1, substring
            // throws, and the tag is "".
            beforeSpace = log.substring(0, log.indexOf(' '));
            result = "1m_" + beforeSpace;
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    private String createMessageByLog(String log) {
        String result = "";
        try {
            // With no space, indexOf + 1 is 0, so the whole log becomes the message.
            result = log.substring(log.indexOf(' ') + 1);
            return result;
        } catch (Exception e) {
            return result;
        }
    }

    //Print to Logcat as Debug
    public void printDebugLogToConsole(String tag, String message) {
        if (mNeedDebugLogs) {
            Log.d(tag, message);
        }
    }

    //Turn printing of logs to Logcat on or off
    public void setNeedDebugLogs(boolean needDebugLogs) {
        mNeedDebugLogs = needDebugLogs;
    }
}
