package com.valvalia.util.mangler;

import com.comnitel.log.manager.LoggingManager;
import com.comnitel.log.spi.CTLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Gives KPIs short column aliases that are valid Oracle identifiers (at most 30 characters,
 * letters, digits and '_', starting with a letter) and unique within a context (e.g. a summary).
 * <p>
 * A context is loaded from the persister, aliases are added to it, and the new ones are saved
 * back; a KPI keeps the alias it was given in its context.
 */
public class FieldNameMangler
{
	private static final CTLogger logger = LoggingManager.getLogger(FieldNameMangler.class);

	/** Oracle identifier length limit */
	public static final int MAX_LENGTH = 30;

	private final ManglingPersister persister;
	private final boolean upperCase;
	private final boolean keepVowels;
	private final boolean qualified;

	/** context name to Context */
	private final Map contexts = new HashMap();

	/**
	 * The aliases of one context: all of them (name to alias), the upper-cased aliases in use,
	 * and those not saved yet.
	 */
	private static class Context
	{
		/**
		 * The map returned by the persister itself; new aliases are put into it as well as into
		 * added.
		 */
		final Map aliases;
		/**
		 * Upper-cased, so aliases that differ only in case count as taken.
		 */
		final Set used = new HashSet();
		/**
		 * Only these unsaved aliases are passed to the persister by save().
		 */
		final Map added = new HashMap();

		Context(Map aliases)
		{
			this.aliases = aliases;
			for (Iterator it = aliases.values().iterator(); it.hasNext();)
			{
				used.add(((String) it.next()).toUpperCase());
			}
		}
	}

	/**
	 * @param upperCase aliases are upper-cased
	 * @param keepVowels when false, a name too long loses its vowels (but the first letter of
	 *    each word) before it is cut
	 * @param qualified when true the alias is built from the whole full name, otherwise from its
	 *    last part (the KPI's own name)
	 */
	public FieldNameMangler(ManglingPersister persister, boolean upperCase, boolean keepVowels, boolean qualified)
	{
		this.persister = persister;
		this.upperCase = upperCase;
		this.keepVowels = keepVowels;
		this.qualified = qualified;
	}

	/**
	 * Loads the stored aliases of the context, dropping any unsaved ones.
	 */
	public synchronized void load(String context) throws PersistenceException
	{
		// Replaces the whole Context, so aliases generated but not yet saved are lost.
		contexts.put(context, new Context(persister.load(context)));
	}

	/**
	 * Saves the aliases added to the context since it was loaded or last saved.
	 */
	public synchronized void save(String context) throws PersistenceException
	{
		Context ctx = (Context) contexts.get(context);
		if (ctx == null || ctx.added.isEmpty())
		{
			return;
		}
		persister.save(context, ctx.added);
		// Cleared only after the persister returns. If it throws, the additions stay and are
		// offered again by the next save().
		ctx.added.clear();
	}

	/**
	 * Forgets the context (saved or not).
	 */
	public synchronized void clear(String context)
	{
		contexts.remove(context);
	}

	/**
	 * Sets the alias of each KPI: its alias in the context if it has one, otherwise a new one. A
	 * context that was not loaded starts empty.
	 */
	public synchronized void generateKPIColumnAliases(KPIColumnDesc[] columns, String context)
	{
		Context ctx = (Context) contexts.get(context);
		if (ctx == null)
		{
			ctx = new Context(new HashMap());
			contexts.put(context, ctx);
		}

		for (int i = 0; i < columns.length; i++)
		{
			String name = getCanonicalName(columns[i]);
			// Looked up by exact, case-sensitive canonical name. A KPI keeps its alias even when
			// mangle() would now give another.
			String alias = (String) ctx.aliases.get(name);
			if (alias == null)
			{
				alias = makeUnique(mangle(columns[i].getFullName()), ctx.used);
				ctx.aliases.put(name, alias);
				ctx.added.put(name, alias);
				// The alias is marked as taken before the next column, so two KPIs of one call
				// that mangle alike get X and X_2.
				ctx.used.add(alias.toUpperCase());
				if (logger.isDebug4On())
				{
					logger.debug4("alias " + alias + " for " + name + " in context " + context);
				}
			}
			columns[i].setAlias(alias);
		}
	}

	/** The name an alias is stored under: entity and full name. */
	private static String getCanonicalName(KPIColumnDesc column)
	{
		// E.g. entity Cell and full name Vendor.cls.Drops give "Cell:Vendor.cls.Drops". Without an
		// entity, only the full name is used.
		return column.getEntityName() == null ? column.getFullName() : column.getEntityName() + ":" + column.getFullName();
	}

	/**
	 * Makes an identifier of the name: other characters than letters and digits become a single
	 * '_', a name not starting with a letter gets a leading 'K', and a name over 30 characters is
	 * shortened. E.g. "Vendor.cls.SDCCH drop rate (%)" gives "SDCCH_DROP_RATE".
	 */
	String mangle(String fullName)
	{
		// With no '.', lastIndexOf gives -1, so the whole name is used.
		String source = qualified ? fullName : fullName.substring(fullName.lastIndexOf('.') + 1);

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < source.length(); i++)
		{
			char c = source.charAt(i);
			if (isAsciiLetterOrDigit(c))
			{
				buffer.append(c);
			}
			else if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '_')
			{
				// Never added at the start, so the buffer never begins with '_', and a run of
				// other characters makes a single '_'.
				buffer.append('_');
			}
		}
		trimUnderscore(buffer);

		if (buffer.length() == 0 || !Character.isLetter(buffer.charAt(0)))
		{
			// E.g. "3G drops" gives "K3G_drops", and an empty result gives "K". This can reach 31
			// characters, which cut() brings back to 30.
			buffer.insert(0, 'K');
		}

		if (buffer.length() > MAX_LENGTH && !keepVowels)
		{
			// "DROPPED_CALLS" becomes "DRPPD_CLLS"
			for (int i = buffer.length() - 1; i > 0; i--)
			{
				// Index 0 is never visited and a vowel right after '_' is kept, so each word keeps
				// its first letter. Every other vowel goes, even when dropping fewer would reach
				// 30.
				if ("AEIOUaeiou".indexOf(buffer.charAt(i)) >= 0 && buffer.charAt(i - 1) != '_')
				{
					buffer.deleteCharAt(i);
				}
			}
		}
		String alias = cut(buffer.toString(), MAX_LENGTH);

		return upperCase ? alias.toUpperCase() : alias;
	}

	/**
	 * Appends "_2", "_3" ... (cutting the alias to keep 30 characters) until the alias is not in
	 * use; the comparison ignores case.
	 */
	private static String makeUnique(String alias, Set used)
	{
		String candidate = alias;
		for (int n = 2; used.contains(candidate.toUpperCase()); n++)
		{
			String suffix = "_" + n;
			// The room left shrinks as the suffix grows: "_2" leaves 28 characters, "_10" leaves
			// 27. Because the cut starts from the original alias and cut() drops a trailing '_',
			// no "__2" appears.
			candidate = cut(alias, MAX_LENGTH - suffix.length()) + suffix;
		}
		return candidate;
	}

	/** Cuts to the length and drops any '_' left at the end. */
	private static String cut(String name, int length)
	{
		// A mangled alias starts with a letter, so trimming never leaves it empty.
		StringBuffer buffer = new StringBuffer(name.length() > length ? name.substring(0, length) : name);
		trimUnderscore(buffer);
		return buffer.toString();
	}

	private static void trimUnderscore(StringBuffer buffer)
	{
		while (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '_')
		{
			buffer.setLength(buffer.length() - 1);
		}
	}

	private static boolean isAsciiLetterOrDigit(char c)
	{
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
	}
}
