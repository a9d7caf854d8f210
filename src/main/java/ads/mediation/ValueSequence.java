package ads.mediation;

import java.util.HashMap;

// Forms a comma-separated sequence of six values; keys that were not put are written as 0.
public class ValueSequence
{
	// Keys written, in order, by "serialize"
	private final static int[] KEYS = {0, 1, 2, 3, 4, 5};

	/**
	 * A single shared instance; every obtain call reuses it and empties it.
	 */
	private static ValueSequence instance = null;
	private HashMap<Integer,Integer> values;

	public static ValueSequence obtain()
	{
		if (instance == null)
			instance = new ValueSequence();

		// Values put before a later obtain call are lost, so a sequence must be built and
		// serialized before the next obtain.
		instance.values.clear();
		return (instance);
	}

	public ValueSequence put(int key, int value)
	{
		// Writes to the shared instance rather than this object; a repeated key keeps only the
		// last value.
		instance.values.put(key, value);
		return (instance);
	}

	public String serialize()
	{
		String sequence = "";

		for (int i = 0; i < KEYS.length; i ++)
		{
			// Example: put(0,5).put(2,7) serializes as "5,0,7,0,0,0".
			if (instance.values.containsKey(KEYS[i]))
				sequence += ((i == 0) ? instance.values.get(KEYS[i]) : ("," + instance.values.get(KEYS[i])));
			else
				sequence += ((i == 0) ? "0" : (",0"));
		}
		return (sequence);
	}

	private ValueSequence()
	{
		values = new HashMap<Integer,Integer>();
	}
}
