/*
 * Dispatches commands arriving from the server and builds outgoing JSON messages for a
 * MessageTransport that the constructor creates with a callback back into this object.
 * handleCommand compares one field of each command against entries of a static string table, then
 * routes to the test manager, the lookup, the registered CommandListener or the transport, and
 * reconnects on anything it does not recognise. Outgoing messages either go out at once through
 * sendMessage or transport.send, or are buffered by enqueue until a suspend command flushes them.
 * Whether the transport connects is decided by the closed, optedOut and active flags, which are
 * read and changed under this object's lock.
 */
package com.apptimize;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles commands received from the server and builds the messages sent back through the transport.
 */
public class ServerSyncManager {

    /**
     * Static flag read by many methods: when true, matching branches in handleCommand, setActive
     * and setOptedOut carry on to later checks instead of returning, the message-building loops
     * stop after one element, and each construction bumps Counters.count.
     */
    public static boolean verbose;
    static final String logTag = ServerSyncManager.class.getSimpleName();

    /**
     * Text used as JSON keys, command names and log messages, addressed only by index; filled once
     * by the static block below, before any method can run.
     */
    private static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // The table gets exactly as many entries as the literal array, each passed through decode
        // during class initialisation.
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // XORs every character with a repeating five-value key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int position = 0;
        // Position modulo 5 picks the mask, so the key repeats every five characters: position 7
        // gives 7 % 5 = 2 and mask 37. XOR is its own inverse, so applying the same pass twice
        // gives back the input.
        while (position < chars.length) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 105;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 99;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
            position++;
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }


    /**
     * Receives most command callbacks; when it is null, those commands log a local warning
     * instead.
     */
    CommandListener listener;

    SessionContext context;
    final MessageTransport transport;
    final String deviceKey;
    final String environmentName;
    final String sessionId;

    private final TestManager testManager;
    private final Lookup lookup;

    /**
     * Holds outgoing messages while not suspended; created with capacity 10 and emptied by
     * flushQueue.
     */
    private final RingBuffer<JSONObject> pendingMessages = new RingBuffer<JSONObject>(10);
    private boolean optedOut;
    private boolean suspended = false;

    /**
     * Together with closed and optedOut this gates the connection: the transport connects only
     * when all three are false. closed is only ever set to true.
     */
    private boolean active = true;
    private boolean closed = false;

    /**
     * Asks the transport to connect under the same three-flag condition as trySendState; if any
     * flag blocks it, nothing happens.
     */
    public synchronized void pushState() {
        if (!closed) {
            if (!optedOut) {
                if (!active) {
                    transport.connect();
                }
            }
        }
    }

    /**
     * suspended is written from handleCommand and read by enqueue, so both accessors lock this
     * object to make the change visible across threads.
     */
    private synchronized void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    private synchronized boolean isSuspended() {
        return suspended;
    }

    public ServerSyncManager(String deviceKey, String sessionId, String environmentName, String baseURL,
                             RequestFactory requestFactory, TestManager testManager, Lookup lookup, SessionContext context,
                             boolean optedOut) {
        this.deviceKey = deviceKey;
        this.sessionId = sessionId;
        this.environmentName = environmentName;
        // The transport gets a callback wrapping this manager, so transport events flow back here.
        this.transport = new MessageTransport(baseURL, requestFactory, new TransportCallback(this), context);

        this.testManager = testManager;
        this.lookup = lookup;
        this.context = context;

        this.optedOut = optedOut;

        // Registered last, after every field is assigned, so a callback arriving during
        // registration sees them set.
        testManager.addObserver(new ForwardingCallback(this));

        if (verbose) {
            Counters.count++;
        }
    }

    public void addObserver(EventSource source) {
        source.addListener(new ActivityVisibilityListener(this));
    }

    public void setListener(CommandListener listener) {
        this.listener = listener;
    }

    /**
     * Becoming active disconnects the transport; becoming inactive tries to connect, which still
     * requires not closed and not opted out.
     */
    synchronized void setActive(boolean active) {
        this.active = active;

        if (active) {
            sendPending();
            if (!verbose) {
                return;
            }
        }

        trySendState();
    }

    /**
     * Passing the current value returns early, so the transport is touched only on a change.
     * Opting out disconnects; opting back in tries to connect.
     */
    public synchronized void setOptedOut(boolean optedOut) {
        if (this.optedOut == optedOut) {
            return;
        }

        this.optedOut = optedOut;

        if (optedOut) {
            sendPending();
            if (!verbose) {
                return;
            }
        }
        trySendState();
    }

    /**
     * closed is never reset, so after this no later pushState or trySendState call can connect
     * again.
     */
    public synchronized void close() {
        closed = true;
        sendPending();
    }

    /**
     * Only disconnects the transport; the pending buffer is emptied by flushQueue instead.
     */
    private void sendPending() {
        transport.disconnect();
    }

    private synchronized void trySendState() {
        if (!closed && !optedOut && !active) {
            transport.connect();
        }
    }

    /**
     * Not synchronized; the flags it changes go through synchronized methods. With verbose false
     * the first matching branch returns, and a command matching no entry ends in a log line and a
     * reconnect.
     */
    public void handleCommand(JSONObject authcommand, SessionContext context) {

        // Read once, so every branch in one call sees the same value even if the static flag
        // changes meanwhile.
        boolean verbose = ServerSyncManager.verbose;

        String command = authcommand.optString(STRINGS[59]);

        if (command == null) {
            ApptimizeLogger.error(logTag, STRINGS[58]);
            transport.reconnect();
            if (!verbose) {
                return;
            }
        }

        // Flushes test data first and then tells the listener; without a listener the call returns
        // after the flush alone.
        if (command.equals(STRINGS[62])) {
            testManager.flush();

            if (listener != null) {
                listener.onDisconnect();
                if (!verbose) {
                    return;
                }
            } else {
                return;
            }
        }

        if (command.equals(STRINGS[32])) {
            logMessage(authcommand);
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[43])) {
            rejectCommand(authcommand);
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[48])) {
            clearStore();
            if (!verbose) {
                return;
            }
        }

        // This command ends the call with no action and, unlike an unknown command, without a
        // reconnect.
        if (command.equals(STRINGS[31])) {
            return;
        }

        if (command.equals(STRINGS[49])) {
            lookup.reset();
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[37])) {
            if (listener == null) {
                ApptimizeLogger.warningLocalOnly(logTag, STRINGS[38]);
                if (!verbose) {
                    return;
                }
            }
            listener.onTrackEvent(authcommand);
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[34])) {
            if (listener == null) {
                ApptimizeLogger.warningLocalOnly(logTag, STRINGS[47]);
                if (!verbose) {
                    return;
                }
            }
            listener.onRestartExperiments(authcommand);
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[42])) {
            if (listener == null) {
                ApptimizeLogger.warningLocalOnly(logTag, STRINGS[39]);
                if (!verbose) {
                    return;
                }
            }
            listener.onUpdateStyles(authcommand);
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[35])) {
            if (listener == null) {
                ApptimizeLogger.warningLocalOnly(logTag, STRINGS[57]);
                if (!verbose) {
                    return;
                }
            }
            listener.onSetWysiwygData(authcommand);
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[55])) {
            if (listener == null) {
                ApptimizeLogger.warningLocalOnly(logTag, STRINGS[30]);
                if (!verbose) {
                    return;
                }
            }
            listener.onCreateNewExperiments(authcommand);
            // After creating experiments the listener is also told to disconnect, in that order.
            listener.onDisconnect();
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[45])) {
            // Once the flag is set, enqueue sends directly; the remote log sink and any messages
            // buffered before then are then flushed out.
            setSuspended(true);
            RemoteLogSink.flush();
            flushQueue();
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[46])) {
            if (listener == null) {
                ApptimizeLogger.warningLocalOnly(logTag, STRINGS[44]);
                if (!verbose) {
                    return;
                }
            }
            listener.onNoop(authcommand);
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[29])) {
            try {
                // The event is parsed from a nested object and recorded. It is answered with
                // experiment results evaluated against snapshots of the test manager's overrides,
                // attributes, flags, pending actions and segments, in default mode with -1 as the
                // last argument.
                ClickEvent event = ClickEvent.fromJson(authcommand.getJSONObject(STRINGS[51]), context);
                testManager.submitEvent(event);
                EvaluationContext evaluationContext = new EvaluationContext(testManager.getOverrides(),
                        testManager.getAttributeMap(), testManager.getAllAttributes(), testManager.getFlags(),
                        testManager.getPendingActions(), testManager.getSegments(), EvaluationMode.DEFAULT, -1);
                sendExperiments(event.getTests(), evaluationContext);
                return;
            } catch (ValidationException v) {
                ApptimizeLogger.warning(logTag, STRINGS[56], v);
                // A validation failure always ends the call, while a JSON failure ends it only
                // when verbose is false.
                return;
            } catch (JSONException e) {
                ApptimizeLogger.warning(logTag, STRINGS[36], e);
                if (!verbose) {
                    return;
                }
            }
        }

        if (command.equals(STRINGS[60])) {
            sendVariableKeys();
            if (!verbose) {
                return;
            }
        }

        if (command.equals(STRINGS[53])) {
            // When the numeric field equals 8 the manager closes itself before logging, so later
            // connect attempts do nothing; any other value is logged and followed by a reconnect.
            if (authcommand.optInt(STRINGS[54]) == 8) {
                close();
                String lastScreenshot = "";
                // The transport status is appended to the log text only when it differs from the
                // table entry it is compared with.
                if (!STRINGS[61].equals(transport.getStatus())) {
                    lastScreenshot = STRINGS[52] + transport.getStatus();
                }
                ApptimizeLogger.errorTaggedLocalOnly(logTag, STRINGS[41] + lastScreenshot + STRINGS[33]);
                if (!verbose) {
                    return;
                }
            }
            ApptimizeLogger.infoTaggedLocalOnly(logTag, STRINGS[40] + authcommand);
            transport.reconnect();
            if (!verbose) {
                return;
            }
        }

        // Fallback for commands that match no table entry: log the whole command and reconnect.
        ApptimizeLogger.infoTaggedLocalOnly(logTag, STRINGS[50] + authcommand);
        transport.reconnect();
    }

    public boolean isBusy() {
        return transport.isBusy();
    }

    public void sendMessage(JSONObject msg) {
        // msg becomes a value inside a new outer object that also carries a fixed type entry; on a
        // JSON failure the error is logged and the message is not sent.
        JSONObject blockWrapper = new JSONObject();
        try {
            blockWrapper.put(STRINGS[0], STRINGS[1]);
            blockWrapper.put(STRINGS[3], msg);
            transport.send(blockWrapper);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[2], e);
        }
    }

    public void enqueue(JSONObject message) {
        // While suspended, messages go straight out; otherwise they wait in pendingMessages until
        // a suspend command triggers flushQueue.
        if (isSuspended()) {
            sendMessage(message);
            if (!verbose) {
                return;
            }
        }
        pendingMessages.push(message);
    }

    private void flushQueue() {
        boolean v = verbose;
        Collection<JSONObject> flush = pendingMessages.drain();
        // Each drained message goes out through sendMessage, in the order drain returns them.
        for (JSONObject message : flush) {
            sendMessage(message);
            if (v) {
                break;
            }
        }
    }

    public void logMessage(JSONObject authcommand) {
        try {
            // getString throws when the field is missing, so that case reaches the error log
            // instead of logging an empty entry.
            String log = authcommand.getString(STRINGS[23]);
            ApptimizeLogger.infoLocalOnly(logTag, STRINGS[22] + log);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[24], e);
        }
    }

    private void rejectCommand(JSONObject authcommand)
            {
        throw new UnsupportedOperationException(STRINGS[63]);
    }

    private void clearStore() {
        testManager.flush();
    }

    public void sendEvent(String eventType, EventType action, Map<String, Object> eventArguments) {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[4], STRINGS[7]);
            message.put(STRINGS[8], eventType);
            message.put(STRINGS[6], action.getKey());
            // The argument map becomes the nested properties object through the org.json map
            // constructor.
            JSONObject props = new JSONObject(eventArguments);
            message.put(STRINGS[5], props);

            sendMessage(message);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[9]);
        }
    }

    public void sendIdentity(String id) {
        try {
            JSONObject message = new JSONObject();
            message.put(STRINGS[17], STRINGS[15]);
            message.put(STRINGS[16], id);

            // Identity and time messages are enqueued rather than sent, so they wait in the buffer
            // unless suspension is already in effect.
            enqueue(message);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[14]);
        }
    }

    public void sendTime(long time) {
        try {
            JSONObject msg = new JSONObject();
            msg.put(STRINGS[68], STRINGS[66]);
            msg.put(STRINGS[65], time);
            enqueue(msg);
            DebugLogger.logMessage(STRINGS[64]);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[67]);
        }
    }

    /**
     * Each lifecycle event becomes one ExperimentResultJson built from this manager, its variant
     * id and the shared evaluation context. The array is sent through sendMessage, so it goes out
     * wrapped.
     */
    public void sendExperiments(List<LifecycleEvent> experiments, EvaluationContext context) {
        boolean verbose = ServerSyncManager.verbose;

        try {
            JSONObject event = new JSONObject();
            event.put(STRINGS[12], STRINGS[13]);
            JSONArray eventArray = new JSONArray();
            for (LifecycleEvent test : experiments) {
                Long variantID = (long) test.getVariantId();
                if (variantID == null) {
                    if (!verbose) {
                        continue;
                    }
                }
                eventArray.put(new ExperimentResultJson(this, variantID, test, context));
                if (verbose) {
                    break;
                }
            }
            event.put(STRINGS[11], eventArray);
            sendMessage(event);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[10]);
        }
    }

    /**
     * Collects the keys of all attributes from the test manager and sends them straight through
     * transport.send, without the sendMessage wrapper.
     */
    public void sendVariableKeys() {
        boolean verbose = ServerSyncManager.verbose;

        try {
            JSONObject event = new JSONObject();
            event.put(STRINGS[21], STRINGS[18]);
            JSONArray keyArray = new JSONArray();
            for (String k : testManager.getAttributesFor(AttributeQuery.all()).keySet()) {
                keyArray.put(k);
                if (verbose) {
                    break;
                }
            }
            event.put(STRINGS[20], keyArray);
            transport.send(event);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[19]);
        }
    }

    /**
     * Walks every registered variable list and describes each variable by its key and type. Like
     * sendVariableKeys, it sends the result through transport.send without the wrapper.
     */
    public void sendVariables() {
        boolean verbose = ServerSyncManager.verbose;

        try {
            JSONObject event = new JSONObject();
            event.put(STRINGS[26], STRINGS[27]);
            JSONArray eventArray = new JSONArray();
            for (List<ApptimizeVar<Object>> variables : VariableRegistry.getAll().values()) {
                for (ApptimizeVar<Object> variable : variables) {
                    String name = VariableDescriptor.keyOf(variable);
                    Object type = VariableDescriptor.typeOf(variable);
                    eventArray.put(new VariableJson(this, variable, name, type));
                    if (verbose) {
                        break;
                    }
                }
                if (verbose) {
                    break;
                }
            }
            event.put(STRINGS[25], eventArray);
            transport.send(event);
        } catch (JSONException e) {
            ApptimizeLogger.error(logTag, STRINGS[28]);
        }
    }

}
