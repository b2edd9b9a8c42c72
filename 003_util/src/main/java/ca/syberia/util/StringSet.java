package ca.syberia.util;

import java.util.Vector;

/**
 * A simple implementation of a collection of Strings.
 * This version is backed by a Vector. Adding an existing element is ignored.
 * (optimized set membership is possible with a HashSet).
 *
 */
public class StringSet
{
	/**
	 * Vector keeps insertion order, so get(inx) indexes elements in the order they were first
	 * added.
	 */
	private final Vector<String> m_list = new Vector<String>();

	public StringSet()
	{
	}

	public StringSet(StringSet set)
	{
		add(set);
	}

	public boolean contains(String string)
	{
		return m_list.contains(string);
	}

	public void add(String string)
	{
		// Linear search, so add takes time proportional to size. A null string is stored once,
		// like any other value.
		if (!m_list.contains(string))
		{
			m_list.add(string);
		}
	}

	public void remove(String string)
	{
		m_list.remove(string);
	}

	public void add(StringSet set)
	{
		for (int inx = 0; inx < set.size(); inx++)
		{
			add(set.get(inx));
		}
	}

	public void remove(StringSet set)
	{
		for (int inx = 0; inx < set.size(); inx++)
		{
			remove(set.get(inx));
		}
	}

	/**
	 * The result keeps this set's order, not the argument's.
	 */
	public StringSet intersect(StringSet set)
	{
		StringSet iset = new StringSet();
		for (int inx = 0; inx < size(); inx++)
		{
			String string = get(inx);
			if (set.contains(string))
			{
				iset.add(string);
			}
		}
		return iset;
	}

	public StringSet union(StringSet set)
	{
		StringSet uset = new StringSet(this);
		uset.add(set);
		return uset;
	}

	public String get(int inx)
	{
		return m_list.get(inx);
	}

	public void clear()
	{
		m_list.clear();
	}

	public int size()
	{
		return m_list.size();
	}

}
