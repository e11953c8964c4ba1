package com.apptimize;

import org.json.JSONObject;

/**
 * Storage callback that asks for the JSON object stored under a fixed key and parses it into the
 * environment of the owning EnvironmentLoader, using the given SessionContext. It sends no payload
 * and reports itself final. A null result leaves the loader's environment as it was, and a parse
 * or validation failure is logged as a warning instead of being thrown.
 */
class EnvironmentLoadCallback extends StorageCallback<JSONObject>
{

	EnvironmentLoadCallback(EnvironmentLoader loader, SessionContext sessioncontext)
	{
		super();
		outer = loader;
		env = sessioncontext;
	}

	@Override
	public boolean isFinal()
	{
		return true;
	}

	@Override
	public String getKey()
	{
		return stringTable[0];
	}

	@Override
	public JSONObject getPayload()
	{
		// A null payload means this callback only reads the stored value and never writes one.
		return null;
	}

	@Override
	public void onResult(JSONObject jsonobject)
	{
		if (jsonobject != null)
			try
			{
				// The JSON is turned into a map before parsing, so the assignment happens only on
				// success; on failure the earlier environment value stays.
				outer.environment = EnvironmentParser.parse(ValueComparator.toMap(jsonobject), env);
			}
			catch (ValidationException | org.json.JSONException validationexception)
			{
				ApptimizeLogger.warning(EnvironmentLoader.TAG, stringTable[1], validationexception);
			}
	}

	final EnvironmentLoader outer;
	final SessionContext env;
	private static final String stringTable[];

	// Decodes the string table
	static 
	{
		String[] table = new String[2];
		int index = 0;
		String encoded = "";
		int next = -1;
		decode:
		while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			boolean decodeStep = length == 1;
			while (true) {
				if (decodeStep) {
					char c = chars[pos];
					int key;
					switch (pos % 5) {
						case 0: key = 41; break;
						case 1: key = 59; break;
						case 2: key = 122; break;
						case 3: key = 25; break;
						default: key = 119; break;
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
}
