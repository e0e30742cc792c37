package com.valvalia.util;

import java.util.Iterator;
import java.util.List;

/**
 * Joins the elements of a list into one string with a separator.
 */
public class Joiner
{
	private final String separator;

	public Joiner(String separator)
	{
		this.separator = separator;
	}

	/**
	 * For separator "_" and the list [A, B, C] gives "A_B_C"; an empty list gives "".
	 */
	public String join(List items)
	{
		StringBuffer buffer = new StringBuffer();
		for (Iterator it = items.iterator(); it.hasNext();)
		{
			// A null element is written as "null". The separator goes only between elements, so
			// [A] gives "A".
			buffer.append(it.next());
			if (it.hasNext())
			{
				buffer.append(separator);
			}
		}
		return buffer.toString();
	}
}
