/*
 * Collects timestamped log entries under one name and writes them into an XML DOM. Each Action
 * records the current time when it is built, plus a level and a text. addAction stores either a
 * string as an info entry or an exception's full stack trace as an error entry in a copy-on-write
 * list. addToDoc later walks that list and emits one event element carrying a name attribute, with
 * one child element per action.
 */
package com.mivolin.imcontrollers.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Event {

    /**
     * Immutable record of one log entry; the timestamp is fixed at construction, not when the
     * entry is written out.
     */
    public static class Action {
        private final Date date;
        private final Level level;
        private final String info;

        public Action(Level level, String info) {
            this.date = new Date();
            this.level = level;
            this.info = info;
        }

        public String getDate() {
            // A new formatter is built on each call, so no formatter is shared between threads;
            // single "S" prints milliseconds unpadded, so 5 ms prints as ".5".
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(date);
        }

        public Level getLevel() {
            return level;
        }

        public String getInfo() {
            return info;
        }
    }

    /**
     * Constant names are used verbatim as XML element names in addToDoc, so renaming them changes
     * the output tags.
     */
    private enum Level {info, error};

    private final String name;
    /**
     * Copy-on-write lets addToDoc iterate a snapshot while other threads keep appending.
     */
    private CopyOnWriteArrayList<Action> actions;

    public Event(String name) {
        this.actions = new CopyOnWriteArrayList<>();
        this.name = name;
    }

    public synchronized void addAction(Exception e) {
        Action action = new Action(Level.error, getStackTrace(e));
        actions.add(action);
    }

    /**
     * Any exception raised while storing the entry is printed and not thrown, so logging a line
     * never fails the caller.
     */
    public  synchronized void addAction(String info) {
        try {
            synchronized(actions) {
                Action action = new Action(Level.info, info);
                actions.add(action);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If anything fails mid-loop, the exception is printed and the partly built event element is
     * dropped, because it is attached to the root only at the end.
     */
    public void addToDoc(Document doc, Element rootElement){
        try {
            Element eventElement = doc.createElement("event");
            eventElement.setAttribute("name", name);

            for (Action action : actions) {
                Element levelElement = doc.createElement(action.getLevel().name());
                Attr date = doc.createAttribute("date");
                date.setValue(action.getDate());
                levelElement.setAttributeNode(date);
                levelElement.appendChild(doc.createTextNode(action.getInfo()));
                eventElement.appendChild(levelElement);
            }

            rootElement.appendChild(eventElement);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders the whole printed trace, including any causes, into one string that becomes the
     * error entry's text.
     */
    private String getStackTrace(Exception e){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

}
