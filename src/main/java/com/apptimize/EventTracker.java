package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Records text events against the current scroll event while a session is starting or running.
 * Keyed events are stored by key in a shared map, together with the scroll event's timestamp, and
 * item events add their item to a shared list. The collections passed to the constructor are
 * written in place, so the caller sees every update. The event source and session state are set
 * later through the static assign methods and are used without null checks, so both must be
 * assigned before any event arrives.
 */
class EventTracker extends EventHandler
{

	public EventTracker(Map<String, KeyedEvent> entries, Map<String, Long> timestamps, List<TrackedItem> items, SessionContext sessioncontext)
	{
		entriesByKey = entries;
		timestampsByKey = timestamps;
		pendingItems = items;
		environment = sessioncontext;
	}

	@Override
	public boolean onScrollEvent(ScrollEvent scrollevent)
	{
		// Scroll events change no state: they only produce log messages that depend on the session
		// phase, and they are always reported as handled.
		if (!sessionState.hasStarted() && !sessionState.isStarting())
			ApptimizeLogger.info(LogTags.TRACKING, (new StringBuilder()).append(stringTable[6]).append(scrollevent.getName()).toString());
		if (!sessionState.isFinished())
			ApptimizeLogger.info(LogTags.TRACKING, (new StringBuilder()).append(stringTable[5]).append(scrollevent.getName()).toString());
		return true;
	}

	@Override
	public boolean onTextEvent(TextEvent textevent)
	{
		// Text events that arrive while the source has no current scroll event are dropped.
		if (dataSource.getCurrentEvent() != null)
			register(dataSource.getCurrentEvent(), textevent);
		return true;
	}

	private void register(ScrollEvent scrollevent, TextEvent textevent)
	{
		// At level 0 a keyed event returns right after it is stored and never reaches the item
		// check; at other levels one event can be handled as both keyed and item.
		int level = ControlFlags.level;
		if (sessionState.isFinished())
			return;
		// Events outside a starting or started session are logged and discarded.
		if (!sessionState.hasStarted() && !sessionState.isStarting())
		{
			ApptimizeLogger.info(LogTags.TRACKING, (new StringBuilder()).append(stringTable[4]).append(scrollevent.getName()).toString());
			return;
		}
		if (textevent instanceof KeyedEvent)
		{
			KeyedEvent keyedEvent = (KeyedEvent)textevent;
			String key = keyedEvent.getKey();
			logged:
			{
				// An existing entry for the key is about to be replaced
				if (entriesByKey.containsKey(key))
				{
					// An overriding event logs its own message; at level 0 it skips the general
					// replacement message.
					if (keyedEvent instanceof OverridingKeyedEvent)
					{
						ApptimizeLogger.debug(LogTags.TRACKING, (new StringBuilder()).append(stringTable[0]).append(TextEvent.format(key)).append(stringTable[2]).toString());
						if (level == 0)
							break logged;
					}
					ApptimizeLogger.debug(LogTags.TRACKING, (new StringBuilder()).append(stringTable[1]).append(TextEvent.format(key)).append(stringTable[3]).toString());
				}
			}
			// The put runs whether or not an entry already existed, so the newest event and its
			// timestamp replace the old ones.
			entriesByKey.put(key, keyedEvent);
			timestampsByKey.put(key, scrollevent.getTimestamp());
			if (level == 0)
				return;
		}
		if (textevent instanceof ItemEvent)
			pendingItems.add(((ItemEvent)textevent).getItem());
	}

	static EventSource assignEventSource(EventTracker tracker, EventSource source)
	{
		// Returns the assigned value so the call can be used inside an expression.
		tracker.dataSource = source;
		return source;
	}

	static SessionState assignSessionState(EventTracker tracker, SessionState state)
	{
		tracker.sessionState = state;
		return state;
	}

	private static final String stringTable[];

	// Decodes the string table
	static 
	{
		String[] table = new String[7];
		int index = 0;
		String encoded = "";
		int next = -1;
		decode:
		while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			boolean decodeStep = length <= 1;
			while (true) {
				if (decodeStep && pos < length) {
					char c = chars[pos];
					int key;
					switch (pos % 5) {
						case 0: key = 126; break;
						case 1: key = 71; break;
						case 2: key = 80; break;
						case 3: key = 85; break;
						default: key = 2; break;
					}
					chars[pos] = (char)(c ^ key);
					pos++;
					decodeStep = false;
					continue;
				}
				if (length <= pos) {
					table[index] = new String(chars).intern();
					switch (current) {
						case 0:
							index = 2;
							encoded = "";
							next = 1;
							continue decode;
						case 1:
							index = 3;
							encoded = "";
							next = 2;
							continue decode;
						case 2:
							index = 4;
							encoded = "";
							next = 3;
							continue decode;
						case 3:
							index = 5;
							encoded = "";
							next = 4;
							continue decode;
						case 4:
							index = 6;
							encoded = "";
							next = 5;
							continue decode;
						case 5:
							break decode;
						default:
							index = 1;
							encoded = "";
							next = 0;
							continue decode;
					}
				}
				decodeStep = true;
			}
		}
		stringTable = table;
	}
	
	private final Map<String, KeyedEvent> entriesByKey;

	private final Map<String, Long> timestampsByKey;

	private final List<TrackedItem> pendingItems;

	private final SessionContext environment;

	private EventSource dataSource;

	private SessionState sessionState;
}
