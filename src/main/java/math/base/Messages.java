/*
 * Resolves text keys to strings in the language chosen with setLanguage, loading each language's
 * table from the class path the first time it is needed and keeping it in a static map. translate
 * looks in the current table, then in the English one, and otherwise returns the key unchanged.
 * The overload with spacing flags, and the get, getMessage, lookup, translateStyled and
 * translateSpaced aliases, all end in translate. Lookups and language changes are synchronized on
 * the class, and the lazy loading in table is reached only through the synchronized translate, so
 * two threads never fill the same cache entry at once.
 */
package math.base;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Looks up the text the user reads, in the language chosen in the settings (English by default).
 * Each language has one table, shipped as the class-path resource
 * {@code math/base/messages/<code>.txt}: UTF-8, one {@code key<TAB>text} line per entry, where the
 * key is kept exactly, spaces included. A key missing from the current table is looked up in the
 * English one, and a key found in neither is shown as it is.
 */
public final class Messages
{
    /**
     * Directory prefix for the tables; codeOf supplies the file name and ".txt" is added, so
     * Language.EN reads math/base/messages/en.txt.
     */
    private static final String TABLE_PATH = "math/base/messages/";

    /**
     * Cache keyed by language. An entry is stored on the first lookup in that language, even when
     * the table is empty, so each resource is read and any failure logged at most once.
     */
    private static final Map<Language, Map<String, String>> tables =
            new EnumMap<Language, Map<String, String>>(Language.class);

    /**
     * Current language; it is read and written only inside the synchronized methods, so those
     * methods share one lock for it.
     */
    private static Language language = Language.EN;

    private Messages()
    {
    }

    /**
     * Makes every later lookup use the given language.
     */
    public static synchronized void setLanguage(Language lang)
    {
        // A null argument is ignored and the previous language stays in force.
        if (lang != null)
            language = lang;
    }

    /**
     * The label of the current translation, as reported with a user's correction of a text.
     */
    public static synchronized String getTranslationLabel()
    {
        // Uses the same code as the table's file name, upper-cased without locale rules, so ESP
        // gives "ES" and EN gives "EN".
        return codeOf(language).toUpperCase(Locale.ROOT);
    }

    /**
     * The text for the key in the current language, or the key itself when it has none.
     */
    public static synchronized String translate(String key)
    {
        // A null key is returned as null without any table lookup.
        if (key == null)
            return null;
        String text = table(language).get(key);
        // The English fallback is skipped when English is already current, since it would repeat
        // the same lookup.
        if (text == null && language != Language.EN)
            text = table(Language.EN).get(key);
        // A key with no text in either table comes back unchanged, so a missing translation shows
        // the key rather than nothing.
        return text != null ? text : key;
    }

    /**
     * The translated text with a space before it and/or after it, for text that sits next to an
     * expression or another piece of text.
     */
    public static String translate(String key, boolean spaceBefore, boolean spaceAfter)
    {
        String text = translate(key);
        // Only a null key gets here, because translate returns the key itself when no text exists.
        if (text == null)
            return null;
        // For the text "and", spaceBefore true and spaceAfter false give " and".
        return (spaceBefore ? " " : "") + text + (spaceAfter ? " " : "");
    }

    public static String get(String key)
    {
        return translate(key);
    }

    public static String get(String key, boolean spaceBefore, boolean spaceAfter)
    {
        return translate(key, spaceBefore, spaceAfter);
    }

    public static String getMessage(String key)
    {
        return translate(key);
    }

    public static String getMessage(String key, boolean spaceBefore, boolean spaceAfter)
    {
        return translate(key, spaceBefore, spaceAfter);
    }

    public static String lookup(String key, boolean spaceBefore, boolean spaceAfter)
    {
        return translate(key, spaceBefore, spaceAfter);
    }

    public static String translateStyled(String key, boolean spaceBefore, boolean spaceAfter)
    {
        return translate(key, spaceBefore, spaceAfter);
    }

    public static String translateSpaced(String key, boolean spaceBefore, boolean spaceAfter)
    {
        return translate(key, spaceBefore, spaceAfter);
    }

    /**
     * File name of a language's table: the ISO 639-1 code.
     */
    private static String codeOf(Language lang)
    {
        // ESP is the one constant whose file code differs from its name, so it maps to "es". Every
        // other constant is its lower-cased name, so EN becomes "en".
        return lang == Language.ESP ? "es" : lang.name().toLowerCase(Locale.ROOT);
    }

    /**
     * The table of a language, read from the class path on first use. A missing table reads as
     * empty, so its keys fall back to English or to the key.
     */
    private static Map<String, String> table(Language lang)
    {
        Map<String, String> table = tables.get(lang);
        // A null entry means the language has not been loaded yet. The result, even an empty map,
        // is stored so the resource is not searched for again.
        if (table == null)
        {
            table = load(TABLE_PATH + codeOf(lang) + ".txt");
            tables.put(lang, table);
        }
        return table;
    }

    private static Map<String, String> load(String path)
    {
        Map<String, String> table = new HashMap<String, String>();
        // The bootstrap loader is represented by a null class loader, so the system loader is
        // asked instead.
        ClassLoader loader = Messages.class.getClassLoader();
        InputStream in = loader != null ? loader.getResourceAsStream(path)
                : ClassLoader.getSystemResourceAsStream(path);
        if (in == null)
        {
            // A missing resource is logged and treated as an empty table, so lookups fall through
            // to English or to the key.
            Logger.logError("Messages", "no table " + path);
            return table;
        }
        try
        {
            // Tables are decoded as UTF-8, whatever the platform's default charset is.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try
            {
                String line;
                // The byte order mark check runs while the table is still empty, so it applies to
                // every line read before the first stored entry.
                while ((line = reader.readLine()) != null)
                {
                    // A byte order mark before the first key is not part of it.
                    if (table.isEmpty() && line.startsWith("\uFEFF"))
                        line = line.substring(1);
                    int tab = line.indexOf('\t');
                    // A line is an entry only if it has a tab after at least one key character;
                    // blank lines, lines without a tab and lines that start with a tab are
                    // skipped. The text is everything after the first tab, so later tabs stay in
                    // it, and a repeated key overwrites the earlier one.
                    if (tab > 0)
                        table.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
            finally
            {
                // Closing the reader in finally also closes the resource stream, even when a read
                // fails.
                reader.close();
            }
        }
        catch (IOException e)
        {
            // After a read error, the entries read before it are kept and that partial table is
            // cached.
            Logger.logError("Messages", "cannot read " + path + ": " + e.getMessage());
        }
        return table;
    }
}
