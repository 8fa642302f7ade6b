/*
 * Application-wide buffer that turns text lines into XML log files. addLog appends each line to
 * the current Event and can echo it to logcat, using the first word as the tag. After
 * MAX_LOGS_COUNT_IN_FILE lines the part is closed: old files in the cache logs folder are trimmed
 * in the background, every buffered event is written to a timestamped XML file, the buffer is
 * cleared, and a new part begins. commit writes to the cache logs folder when external storage is
 * mounted. commit_InnerFolder writes prefixed files to the internal files directory, where
 * LogsSender collects them.
 */
package com.mivolin.imcontrollers.utils.log;

import android.os.Environment;
import android.util.Log;

import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.imcontrollers.App;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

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

public class MivoLinLogWriter {

    /**
     * Lazily created single instance, reached through getInstance.
     */
    private static MivoLinLogWriter writer;
    private static final String TAG = "1m_cMivoLinLogWriter";
    private static final String TAG_LOG = "cMivoLinLogWriter ";

    private static final String DIR_LOGS = "logs";
    /**
     * Lines per part before rotation in addLogToFileLogs.
     */
    private static final int MAX_LOGS_COUNT_IN_FILE = 5000;
    /**
     * Byte ceiling for the cache logs folder (20,000,000); removeOldLogs deletes files until the
     * total is at or below it.
     */
    private static long MAX_LOGS_FOLDER_SIZE = 20 * 1000000; // in bytes

    /**
     * Package-visible so LogsSender can pick out these files by name prefix.
     */
    static final String INNER_LOG_FILE_PREFIX = "inner_log";

    /**
     * Event currently receiving lines; replaced at each part rotation.
     */
    private Event eventLog;
    /**
     * Events written by the next commit; replaced by an empty list only during rotation.
     */
    private CopyOnWriteArrayList<Event> log;

    /**
     * Lines counted in the current part, compared against MAX_LOGS_COUNT_IN_FILE.
     */
    private int logsCount = 0;
    private int logsPart = 0;
    private boolean mNeedDebugLogs;

    private MivoLinLogWriter() {
        // This initial event is never placed in the buffer, so start() must be called before lines
        // can reach a file.
        eventLog = new Event("1mSmartLog part " + logsPart);
        log = new CopyOnWriteArrayList<Event>();
    }

    public static MivoLinLogWriter getInstance() {
        if (writer == null)
            writer = new MivoLinLogWriter();
        return writer;
    }

    public void start() {
        // Adds a fresh part-0 event to the buffer and resets the counters; events already buffered
        // stay, so each call adds one more event.
        eventLog = new Event("1mSmartLog part " + 0);
        getInstance().add(eventLog);
        logsCount = 0;
        logsPart = 0;
        addLog("start part " + logsPart);
    }

    public void add(Event event) {
        log.add(event);
    }

    private void clearLogs(){
       log = new CopyOnWriteArrayList<>();
    }

    public void removeOldLogs(){
        final File sdPath = getFolderForLogs();
        if (sdPath == null)
            return;
        // Each pass re-lists the folder, deletes the least recently modified file, and recomputes
        // the total size.
        Runnable r = new Runnable() {
            public void run() {
                try {
                    if (sdPath.listFiles() == null) {
                        return;
                    }
                    long folderSize = getFolderSize(sdPath);
                    while (folderSize > MAX_LOGS_FOLDER_SIZE ) {
                        File[] files = sdPath.listFiles();
                        int oldestFileIndex = getOldestFile(sdPath.listFiles());
                        files[oldestFileIndex].delete();
                        folderSize = getFolderSize(sdPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Runs off the caller's thread, so addLog returns without waiting for deletions.
        Thread t = new Thread(r);
        t.setDaemon(true); //that it dies,main process(UI) ended
        t.start();
    }

    public void commit(){
        if(log.size() > 0) {
            // Timestamps have one-second resolution, so two commits in the same second produce the
            // same file name.
            String fileNameDt = "log " + new SimpleDateFormat("yyyy_MM_dd HH_mm_ss").format(new Date());
            String fileFormat = ".xml";
            String name = fileNameDt + fileFormat;
            Document doc = null;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.newDocument();
                Element rootElement = doc.createElement("root");

                // Iterates a snapshot of the list, so events added during serialization are not in
                // this file.
                Iterator<Event> iterator = log.iterator();
                while (iterator.hasNext()) {
                    Event event = iterator.next();
                    event.addToDoc(doc, rootElement);
                }

                doc.appendChild(rootElement);

                String state = Environment.getExternalStorageState();
                // Returns without writing unless external storage is mounted read-write; the
                // buffer is not cleared here in any case.
                if (!Environment.MEDIA_MOUNTED.equals(state))
                    return;

                File folderForLogs = getFolderForLogs();
                if (folderForLogs == null)
                    return;
                if (folderForLogs.exists()) {
                    folderForLogs.mkdirs();
                }
                File file = new File(folderForLogs, name);
                try {
                    file.createNewFile();

                    // 1) transform doc to XML String
                    DOMSource xmlDocSource = new DOMSource(doc);
                    StringWriter stringWriterGetAllXmlStrings = new StringWriter();
                    StreamResult xmlStreamResult = new StreamResult(stringWriterGetAllXmlStrings);
                    // Default transformer settings; no output properties such as indentation are
                    // set.
                    Transformer transformerToXML = TransformerFactory.newInstance().newTransformer();
                    transformerToXML.transform(xmlDocSource, xmlStreamResult);

                    // 2) Save XML String to file
                    String xmlStringAsAString = stringWriterGetAllXmlStrings.toString();
                    FileHelper.saveStringToFile(file, xmlStringAsAString);

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TransformerConfigurationException e) {
                    e.printStackTrace();
                } catch (TransformerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) { // out of memory error
                    // just if CAN'T save I don't want to have crash
                    e.printStackTrace();
                } catch (Exception e) {
                    // if error like java.io.IOException: open failed: ENOSPC (No space left on device)
                    // then just skip log
                    e.printStackTrace();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same serialization as commit, but into the internal files directory, with names starting
     * with INNER_LOG_FILE_PREFIX and no storage-state check.
     */
    private void commit_InnerFolder(){
        if(log.size() > 0) {
            String fileNameDt = INNER_LOG_FILE_PREFIX + new SimpleDateFormat("yyyy_MM_dd HH_mm_ss").format(new Date());
            String fileFormat = ".xml";
            String name = fileNameDt + fileFormat;
            Document doc = null;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.newDocument();
                Element rootElement = doc.createElement("root");

                Iterator<Event> iterator = log.iterator();
                while (iterator.hasNext()) {
                    Event event = iterator.next();
                    event.addToDoc(doc, rootElement);
                }

                doc.appendChild(rootElement);

                File folderForLogs = App.getContext().getFilesDir();
                if (folderForLogs == null)
                    return;

                File file = new File(folderForLogs, name);
                try {
                    file.createNewFile();

                    // 1) transform doc to XML String
                    DOMSource xmlDocSource = new DOMSource(doc);
                    StringWriter stringWriterGetAllXmlStrings = new StringWriter();
                    StreamResult xmlStreamResult = new StreamResult(stringWriterGetAllXmlStrings);
                    Transformer transformerToXML = TransformerFactory.newInstance().newTransformer();
                    transformerToXML.transform(xmlDocSource, xmlStreamResult);

                    // 2) Save XML String to file
                    String xmlStringAsAString = stringWriterGetAllXmlStrings.toString();
                    FileHelper.saveStringToFile(file, xmlStringAsAString);


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (TransformerConfigurationException e) {
                    e.printStackTrace();
                } catch (TransformerException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) { // out of memory error
                    // just if CAN'T save I don't want to have crash
                    e.printStackTrace();
                } catch (Exception e) {
                    // if error like java.io.IOException: open failed: ENOSPC (No space left on device)
                    // then just skip log
                    e.printStackTrace();
                }
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sums only the direct children, so subdirectory contents are not counted; returns 0 for null
     * or a non-directory, and a file that vanishes mid-loop is logged and skipped.
     */
    private long getFolderSize(File dir) {
        long size = 0;
        try {
            if (dir != null) {
                if (dir.isDirectory()) {
                    for (int i = 0; i < dir.listFiles().length; i++) {
                        try {
                            size += dir.listFiles()[i].length();
                        } catch (Exception e) { // file can stop exists - ENOENT
                            addLog(TAG_LOG + "Exception = " + e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            addLog(TAG_LOG + "Exception = " + e);
        }
        return size;
    }

    /**
     * Returns the index of the smallest lastModified, or -1 for a null or empty array; because the
     * comparison is strict, ties keep the earlier index.
     */
    private int getOldestFile(File[] files) {
        if (files == null)
            return -1;
        int oldestFile = -1;
        long lastModified = Long.MAX_VALUE;
        for (int i = 0; i < files.length; i++) {
            if (files[i].lastModified() < lastModified) {
                lastModified = files[i].lastModified();
                oldestFile = i;
            }
        }
        return oldestFile;
    }

    File getFolderForLogs(){
        // The result is null only when the base cache folder is null; failures to create the
        // folder or set permissions are ignored.
        File folderForLogs = FileHelper.getApplicationFolderForCache();
        if (folderForLogs == null)
            return null;
        try {
            folderForLogs = new File(folderForLogs.getAbsolutePath() + "/" + DIR_LOGS);
            if (!folderForLogs.exists()) {
                folderForLogs.mkdirs();
            }

            // world-readable, so other apps can pick up the logs; writable by the owner only
            folderForLogs.setWritable(true, true);
            folderForLogs.setReadable(true, false);
        } catch (Exception e) {}

        return folderForLogs;
    }

    /**
     * Synchronized so that one line's file entry and console echo are not interleaved with another
     * line's.
     */
    public synchronized void addLog(String log) {
        addLogToFileLogs(log);
        printThisLogAsDebugLogToConsole(log);
    }

    /**
     * Example: after start() the count is 1, and each line raises it up to 5000; the next line is
     * stored, then triggers rotation, so a part ends with 5001 lines plus the end marker. The
     * nested addLog calls work because Java monitors are reentrant.
     */
    private synchronized void addLogToFileLogs(String log) {
        log += "\n";
        eventLog.addAction(log);
        if(logsCount < MAX_LOGS_COUNT_IN_FILE) {
            logsCount++;
        } else {
            removeOldLogs();
            eventLog.addAction("end of part " + logsPart);
            // commit runs before clearLogs so the closed part is written first; reversing the two
            // would discard it.
            writer.commit();
            writer.clearLogs();
            logsPart++;
            eventLog = new Event("1mSmartLog part " + logsPart);
            // The new event goes into the fresh buffer so the next commit includes it.
            writer.add(eventLog);
            logsCount = 0;
            addLog("start of part " + logsPart);
            // Each new part starts with the model's common info line.
            addLog(App.getModel().getCommonInfoForLog());
        }
    }

    public void writeAddedLogsToFile() {
        // commit does not clear the buffer, so a later call writes the same events again plus any
        // new ones.
        writer.commit();
    }

    public void writeAddedLogsToFile_InnerFolder() {
        writer.commit_InnerFolder();
    }

    private synchronized void printThisLogAsDebugLogToConsole(String log) {
        String tagLog = create1MTagByLog(log);
        String messageLog = createMessageByLog(log);
        printDebugLogToConsole(tagLog, messageLog);
    }

    // example "TAG message" returns "1m_TAG" - e.g. "1m_EventLogRegistration", or "1m_LibSensEvent"
    private synchronized String create1MTagByLog(String log) {
        String tag = "";
        try {
            // With no space, indexOf returns -1 and substring throws, leaving the tag empty; "Net
            // up" gives "1m_Net".
            tag = "1m_" + log.substring(0, log.indexOf(' '));
        } catch (Exception e) {
            // tag = "" - empty
        }
        return tag;
    }

    // example "TAG message" returns "message"
    private synchronized String createMessageByLog(String log) {
        String message = "";
        try {
            // With no space, indexOf + 1 is 0, so the whole line is returned, e.g. "ready" stays
            // "ready"; "Net up" gives "up".
            message = log.substring(log.indexOf(' ') + 1);
        } catch (Exception e) {
            // message = "" - empty
        }
        return message;
    }

    public synchronized void printDebugLogToConsole(String tag, String debugLog) {
        // Off until setNeedDebugLogs(true); file logging is unaffected either way.
        if (mNeedDebugLogs) {
            Log.d(tag, debugLog);
        }
    }

    public void setNeedDebugLogs(boolean needDebugLogs) {
        mNeedDebugLogs = needDebugLogs;
    }
}
