/*
 * Voice command kinds, each with a fixed integer id that is used to look it up.
 */
package com.mivolin.core_1msmartphone.model.voice;

import java.io.Serializable;

public enum VoiceCommands implements Serializable {
    Unknown(-1),
    On(0),
    Off(1),
    Set(2);

    private int id;

    VoiceCommands(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }


    /**
     * Scans all constants and keeps the last match. The ids are distinct, so at most one matches,
     * and an id with no constant returns null rather than Unknown.
     */
    public static VoiceCommands getCommandById(int id){
        VoiceCommands vc = null;
        for (VoiceCommands r : values()){
            if (r.getId() == id){
                vc = r;
            }
        }
        return vc;
    }
}
