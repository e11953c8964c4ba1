/*
 * Logs a debug message, then builds a participation for each active id of the TestManager and
 * passes the ids and participations to the event queue.
 */
package com.apptimize;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DebugLogRefreshTask extends UiTask {
    /**
     * Prefix placed before debugMessage in the logged line. It is set once in the static block
     * below.
     */
    private static final String logPrefix;

    // Decodes the XOR-masked literal.
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        logPrefix = new String(chars).intern();
    }

    final TestManager outer;
    final String debugMessage;

    DebugLogRefreshTask(TestManager testManager, String debugMessage) {
        this.outer = testManager;
        this.debugMessage = debugMessage;
    }

    public void run() {
        int skip = SerializableEvent.flag;
        ApptimizeLogger.debug(TestManager.logTag, logPrefix + this.debugMessage);
        // Participations are collected in the order getActiveIds iterates. getActiveIds is called
        // again for the update below, so the ids and the list come from two separate calls.
        List linkedList = new LinkedList();
        for (Iterator iterator = this.outer.getActiveIds().iterator(); iterator.hasNext();) {
            Long id = (Long) iterator.next();
            linkedList.add(this.outer.buildParticipation(id));
            // A nonzero SerializableEvent.flag stops the loop after the first id.
            if (skip != 0) {
                break;
            }
        }
        this.outer.eventQueue.updateParticipations(this.outer.getActiveIds(), linkedList);
    }
}
