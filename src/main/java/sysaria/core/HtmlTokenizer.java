/*
 * Splits HTML source into tokens, one per nextToken call, and leaves the token's text in word or
 * tag. A one-character pushback in next lets the word scanner pass the character that ended a
 * word, often '<', on to the following call. readTag parses tags, resolves link, image and
 * background URLs against base with attribute, and skips script and style bodies through skipTo.
 */
package sysaria.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Suddivide il sorgente di una pagina HTML in parole e tag.
 * nextToken restituisce WORD (5) per una parola, TAG (1) per un tag, EOF (-1) alla fine
 * e 0 per commenti e dichiarazioni, che il chiamante ignora.
 */
public class HtmlTokenizer {

    public static final int EOF = -1;
    public static final int TAG = 1;
    public static final int WORD = 5;

    private BufferedReader in;
    //URL della pagina, per risolvere gli indirizzi relativi
    private URL base;
    /**
     * One character of pushback; -2 means empty because -1 is already the end-of-stream value of
     * read. Every read clears it.
     */
    private int next = -2;
    private String word;
    private HtmlTag tag;

    public HtmlTokenizer(BufferedReader in, URL base) {
        this.in = in;
        this.base = base;
    }

    public String getWord() { return word; }

    public HtmlTag getTag() { return tag; }

    private int read() throws IOException {
        int c = (next != -2) ? next : in.read();
        next = -2;
        return c;
    }

    public int nextToken() throws IOException {
        int c = read();
        // Skips anything that is not a letter, a digit or '<'. A word is a maximal run of letters
        // and digits, so "don't" gives "don" and then "t".
        while (c != -1 && c != '<' && !Character.isLetterOrDigit((char) c)) {
            // An entity is skipped up to ';', whitespace or '<'. On '<' the loop stops so that the
            // tag is read, and "&nbsp<b>" yields the tag b.
            if (c == '&') { // entita': saltata fino al ';'
                while (c != -1 && c != ';' && c != '<' && !Character.isWhitespace((char) c)) c = read();
                if (c == '<') break;
            }
            c = read();
        }
        if (c == -1) return EOF;
        if (c == '<') return readTag();
        StringBuffer sb = new StringBuffer();
        while (c != -1 && Character.isLetterOrDigit((char) c)) {
            sb.append((char) c);
            c = read();
        }
        // The character that ended the word, possibly '<', is pushed back so the next call starts
        // from it.
        next = c;
        word = sb.toString();
        return WORD;
    }

    private int readTag() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c = read();
        // A comment ends only at "-->", so "<!-- a > b -->" is one token, while "<!DOCTYPE html>"
        // ends at its first '>'. Both return 0 and leave tag unchanged.
        if (c == '!') { // commento o dichiarazione
            StringBuffer t = new StringBuffer();
            while ((c = read()) != -1) {
                t.append((char) c);
                if (c == '>' && (t.indexOf("--") != 0 || t.toString().endsWith("-->"))) break;
            }
            return 0;
        }
        char quote = 0;
        // A '>' inside quotes does not close the tag, so <a title="x>y"> is read whole.
        while (c != -1 && (c != '>' || quote != 0)) {
            if (quote == 0 && (c == '"' || c == '\'')) quote = (char) c;
            else if (c == quote) quote = 0;
            sb.append((char) c);
            c = read();
        }
        String s = sb.toString().trim();
        boolean start = !s.startsWith("/");
        if (!start) s = s.substring(1).trim();
        int i = 0;
        while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != '/') i++;
        tag = new HtmlTag(s.substring(0, i), start);
        String name = tag.getName();
        if (start && (name.equalsIgnoreCase("A") || name.equalsIgnoreCase("IMG") || name.equalsIgnoreCase("BODY"))) {
            String attr = name.equalsIgnoreCase("A") ? "href" : name.equalsIgnoreCase("IMG") ? "src" : "background";
            // Only start tags A, IMG and BODY get a URL, from href, src or background. A value
            // that cannot be made into a URL against base is stored as written.
            String value = attribute(s.substring(i), attr);
            if (value != null) {
                try {
                    tag.setUrl(new URL(base, value).toString());
                } catch (MalformedURLException e) {
                    tag.setUrl(value);
                }
            }
        }
        // A script or style body is consumed here, so its text never comes back as words.
        if (start && (name.equalsIgnoreCase("SCRIPT") || name.equalsIgnoreCase("STYLE"))) skipTo("</" + name.toLowerCase());
        return TAG;
    }

    //salta il contenuto di script e style fino al tag di chiusura
    private void skipTo(String end) throws IOException {
        StringBuffer t = new StringBuffer();
        int c;
        while ((c = read()) != -1) {
            t.append(Character.toLowerCase((char) c));
            // The buffer is lowercased, so "</SCRIPT>" matches "</script", and the rest of the
            // closing tag up to '>' is then consumed. At end of stream the method returns without
            // a match.
            if (t.length() >= end.length() && t.substring(t.length() - end.length()).equals(end)) {
                while (c != -1 && c != '>') c = read();
                return;
            }
        }
    }

    //valore dell'attributo richiesto, o null
    private static String attribute(String attrs, String attr) {
        // Scans name=value pairs and returns the first value whose name equals attr ignoring case,
        // trimmed. For ` href = "x.html" target=_top` and href it gives x.html.
        int i = 0, n = attrs.length();
        while (i < n) {
            while (i < n && (Character.isWhitespace(attrs.charAt(i)) || attrs.charAt(i) == '/')) i++;
            int s = i;
            while (i < n && attrs.charAt(i) != '=' && !Character.isWhitespace(attrs.charAt(i))) i++;
            String key = attrs.substring(s, i);
            while (i < n && Character.isWhitespace(attrs.charAt(i))) i++;
            // A name with no '=' after it, such as "checked", has no value and is skipped.
            if (i >= n || attrs.charAt(i) != '=') {
                if (key.length() == 0) i++;
                continue;
            }
            i++;
            while (i < n && Character.isWhitespace(attrs.charAt(i))) i++;
            String value;
            if (i < n && (attrs.charAt(i) == '"' || attrs.charAt(i) == '\'')) {
                char q = attrs.charAt(i++);
                int e = attrs.indexOf(q, i);
                // An unclosed quote makes the rest of the text the value.
                if (e < 0) e = n;
                value = attrs.substring(i, e);
                i = e + 1;
            } else {
                s = i;
                while (i < n && !Character.isWhitespace(attrs.charAt(i))) i++;
                value = attrs.substring(s, i);
            }
            if (key.equalsIgnoreCase(attr)) return value.trim();
        }
        return null;
    }
}
