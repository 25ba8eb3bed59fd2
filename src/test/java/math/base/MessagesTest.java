/*
 * Checks the message tables under src/main/resources/math/base/messages against each other and
 * against the Java sources, and checks that Messages switches language. table reads one file,
 * where each line holds a key and its text separated by a tab, and fails on a blank text or a
 * repeated key.
 */
package math.base;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The message tables: every key the code names has its text in each of the 13 languages. */
public class MessagesTest {

    private static Map<String, String> table(String code) throws Exception {
        Map<String, String> t = new TreeMap<>();
        for (String line : Files.readAllLines(Paths.get("src/main/resources/math/base/messages/" + code + ".txt"))) {
            String[] kv = line.split("\t", 2);
            assertTrue(code + ": '" + line + "'", kv.length == 2 && kv[1].trim().length() > 0);
            // put returns the earlier text when a key repeats, so a non-null result means a
            // duplicate line.
            assertTrue(code + ": twice: " + line, t.put(kv[0], kv[1]) == null);
        }
        return t;
    }

    @Test
    public void everyLanguageHasTheTextOfEveryKeyTheCodeNames() throws Exception {
        Map<String, String> en = table("en");
        TreeSet<String> named = new TreeSet<>();
        // Only calls whose first argument is a string literal are found. Escaped characters inside
        // the literal are allowed, and an escaped quote is turned back into a plain quote.
        Pattern call = Pattern.compile("Messages\\.(?:translate\\w*|get|getMessage|lookup)\\(\"((?:[^\"\\\\]|\\\\.)+)\"");
        for (Path f : (Iterable<Path>) Files.walk(Paths.get("src/main/java")).filter(p -> p.toString().endsWith(".java"))::iterator) {
            Matcher m = call.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            while (m.find()) {
                named.add(m.group(1).replace("\\\"", "\""));
            }
        }
        // Whatever remains after the English keys are removed has no English text, and comparing
        // with "[]" makes a failure list those keys.
        named.removeAll(en.keySet());
        assertEquals("keys the code names without English text", "[]", named.toString());
        for (String code : new String[] { "de", "es", "it", "fr", "tr", "sq", "hr", "ar", "pt", "az", "ru", "fa" }) {
            // The key sets must be equal, so a language with a missing key or an extra key fails.
            assertEquals(code, en.keySet(), table(code).keySet());
        }
    }

    @Test
    public void setLanguageSwitchesTheText() {
        Messages.setLanguage(Language.DE);
        assertEquals(" LÖSEN ", Messages.translateStyled("SOLVE", true, true));
        Messages.setLanguage(Language.ESP);
        assertEquals("Ajustes", Messages.translate("Settings"));
        // An unknown key comes back unchanged.
        assertEquals("no-such-key", Messages.translate("no-such-key"));
        Messages.setLanguage(Language.EN);
        assertEquals("Settings", Messages.translate("Settings"));
    }
}
