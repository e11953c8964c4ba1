package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for JSON-backed records. Each instance holds an optional id read from the JSON it was built
 * from, and a local sequence number that is unique within the process and drawn from a class-wide
 * counter. putId and toJson write the id only when one is set, and both the constructor and setId
 * log the record with a trace.
 */
public abstract class JsonRecord
{

	protected JsonRecord(JSONObject jsonobject)
	{
		id = null;
		localId = 0L;
		// The counter is read and advanced under the class lock, so concurrent constructions get
		// distinct, increasing local ids.
		synchronized (JsonRecord.class)
		{
			Long local = nextLocalId;
			nextLocalId = Long.valueOf(1L + nextLocalId.longValue());
			localId = local.longValue();
		}
		if (jsonobject != null)
			try
			{
				// A missing or non-numeric id field throws JSONException, which is ignored and
				// leaves id null; a null object also leaves id null.
				id = Long.valueOf(jsonobject.getLong(stringTable[4]));
			}
			catch (JSONException jsonexception) { }
		DebugLogger.logValueWithTrace(stringTable[5], this);
	}

	public void setId(Long newId)
	{
		id = newId;
		DebugLogger.logValueWithTrace(stringTable[6], this);
	}

	public Long getId()
	{
		return id;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject jsonobject = new JSONObject();
		putId(jsonobject);
		return jsonobject;
	}

	public void putId(JSONObject jsonobject) throws JSONException
	{
		// A null id writes nothing, so the key is absent from the JSON instead of being set to
		// null.
		if (id != null)
			jsonobject.put(stringTable[0], id.longValue());
	}

	public abstract void writeFields(JSONObject jsonobject);

	@Override
	public String toString()
	{
		// When id is null, a fixed placeholder string is shown in its place.
		return (new StringBuilder()).append(stringTable[3]).append(localId).append(stringTable[2]).append(id == null ? stringTable[1] : id).toString();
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
						case 0: key = 23; break;
						case 1: key = 86; break;
						case 2: key = 21; break;
						case 3: key = 75; break;
						default: key = 87; break;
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
		// The counter starts at 1, so the first record gets local id 1.
		nextLocalId = Long.valueOf(1L);
	}


	private Long id;

	private long localId;

	private static Long nextLocalId;
	public static int count;

}
