/*
 * Filters Robolectric's captured log by the tag "Unity" and returns only the message texts, in
 * logging order, so tests can compare them with assertEquals.
 */
package com.garbelio.android;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** What the Unity stand-in was sent in this test, one "object.method: message" a line. */
public class UnityMessages {

    public static List<String> received() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
