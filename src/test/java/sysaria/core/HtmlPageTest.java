/*
 * Parses an HTML resource with word lengths bounded to 2..20 and two stop words, without a
 * database. It then checks the title, the words with their tag attributes and counts, the words
 * that must be dropped, and the background image, anchor and image links.
 */
package sysaria.core;

import static org.junit.Assert.*;

import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import sysaria.databanker.Configuration;

public class HtmlPageTest {

	@Test
	public void pageWordsTagsAndLinks() throws Exception {
		URL url = HtmlPageTest.class.getResource("/pagina.html");
		Configuration conf = new Configuration("u");
		conf.setMinLengthThreshold(2);
		conf.setMaxLengthThreshold(20);
		Vector stop = new Vector();
		stop.add("the");
		stop.add("were");
		HtmlPage page = new HtmlPage(url, conf, stop, null);

		Map<String, HtmlWord> words = new HashMap<String, HtmlWord>();
		// Positions start at 1 and empty ones are skipped; a text seen twice keeps its last word.
		for (int i = 1; i < page.getNumWords(); i++)
			if (page.getWord(i) != null) words.put(page.getWord(i).getText(), page.getWord(i));

		assertEquals("run dog", page.getTitle());
		assertTrue(words.containsKey("connect"));
		assertTrue(words.get("connect").getAttributes().contains("H1"));
		assertTrue(words.get("jump").getAttributes().contains("LK"));
		assertTrue(words.get("kitten").getAttributes().contains("LI"));
		assertEquals(2.0, words.get("dog").getOcc(), 0.0);
		assertTrue(words.containsKey("park"));
		// Among these, "xy" is below the minimum length of 2 and the last word, 34 letters long,
		// is above the maximum of 20.
		for (String dropped : new String[] { "the", "were", "xy", "2001", "hidden", "comment", "var",
				"extraordinarilylongwordbeyondbound" })
			assertFalse(dropped, words.containsKey(dropped));

		// The page URL up to and including its last slash.
		String base = url.toString().substring(0, url.toString().lastIndexOf('/') + 1);
		assertEquals(base + "img/sfondo.gif", page.getBackgroundImage());
		Ancore a = page.getLinkA();
		// Anchor and image URLs come back lower-cased, while the background image keeps its case.
		assertEquals((base + "pages/cats.html").toLowerCase(), a.getHref());
		// The anchor yields its text words and then its image URL, in that order.
		assertEquals("jump", a.nextElement());
		assertEquals("cat", a.nextElement());
		assertEquals((base + "img/cat.gif").toLowerCase(), a.nextElement());
		Enumeration img = page.getLinkIMG();
		assertEquals((base + "IMG/Logo.GIF").toLowerCase(), img.nextElement());
		assertFalse(img.hasMoreElements());
	}
}
