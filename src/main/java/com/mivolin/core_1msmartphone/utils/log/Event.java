package com.mivolin.core_1msmartphone.utils.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

//log Event class
public class Event {

    //Warning levels
    //info - simple informative message, error - Exception, the stack trace of which is saved in the file
    private enum Level {info, error}

    //List of Actions
    private CopyOnWriteArrayList<Action> actions = new CopyOnWriteArrayList<Action>();
    private final String name;

    public Event(String name) {
        this.name = name;
    }

    //Create an action (a kind of message)
    public static class Action {
        //Action Level
        private final Level level;
        //Action info
        private final String info;
        //Action created date
        private final Date date = new Date();

        public Action(Level level, String info) {
            this.level = level;
            this.info = info;
        }

        public String getDate() {
            // A new formatter is made on each call because SimpleDateFormat must not be shared
            // between threads. "S" gives unpadded milliseconds, so 5 ms prints as ".5".
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            return dateFormat.format(date);
        }

        public Level getLevel() {
            return level;
        }

        public String getInfo() {
            return info;
        }
    }

    //Add exceptions to the list of Actions
    public synchronized void addAction(Exception e) {
        actions.add(new Action(Level.error, getStackTrace(e)));
    }

    //Add an Action to the list of Actions
    public synchronized void addAction(String info) {
        try {
            synchronized (this.actions) {
                actions.add(new Action(Level.info, info));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Method for adding a list of Actions to the Document
    public void addToDoc(Document doc, Element rootElement) {
        try {
            Element event = doc.createElement("event");
            event.setAttribute("name", name);
            // The copy-on-write list is iterated over a snapshot, so actions added during writing
            // are left out and cause no exception.
            for (Action action : actions) {
                // The tag is the Level constant's name, so actions become info or error elements.
                // Renaming a constant changes the XML.
                Element levelAction = doc.createElement(action.getLevel().name());
                Attr attr = doc.createAttribute("date");
                attr.setValue(action.getDate());
                levelAction.setAttributeNode(attr);
                levelAction.appendChild(doc.createTextNode(action.getInfo()));
                event.appendChild(levelAction);
            }
            // The event is attached only after all its actions, so a failure midway leaves nothing
            // of it in the document.
            rootElement.appendChild(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Transform the exception stack trace to a string
    private String getStackTrace(Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }


}
