package it.velreria.indexer;

import static org.junit.Assert.*;

import it.velreria.indexer.processRequest.TextSearchPR;
import it.velreria.jwebber.frameworkImpl.session.CMSImplSession;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.ServletContext;

import net.nutch.searcher.HitDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The text search of the site's files (searcher.dir=files under the web root).
 */
public class TextSearchPRTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	private Hashtable<String, Object> search(String query) throws Exception {
		final Map<String, Object> attributes = new HashMap<String, Object>();
		final String realPath = root.getRoot().getPath();
		ServletContext application = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
				(proxy, method, args) -> "getRealPath".equals(method.getName()) ? realPath
						: "getAttribute".equals(method.getName()) ? attributes.get(args[0])
						: "setAttribute".equals(method.getName()) ? attributes.put((String) args[0], args[1]) : null);
		Hashtable<String, Object> fod = new Hashtable<String, Object>();
		fod.put("application", application);
		fod.put("query", query);
		TextSearchPR search = new TextSearchPR();
		search.setSession(new CMSImplSession());
		search.doProcess(fod);
		return fod;
	}

	private void file(String path, String text) throws Exception {
		File file = new File(root.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void findsTheFilesWithEveryTermBestFirst() throws Exception {
		file("files/bando.txt", "Il bando di Roma. Roma & bando <nuovo>.");
		file("files/news/roma.txt", "Notizie da Roma sul bando.");
		file("files/news/milano.txt", "Notizie da Milano.");
		file("files/romanzo.txt", "Un romanzo sul bando.");

		Hashtable<String, Object> fod = search("roma BANDO");
		assertEquals("2", fod.get("totHits"));
		HitDetails[] details = (HitDetails[]) fod.get("details");
		assertEquals("bando.txt", details[0].getValue("url"));
		assertEquals("news/roma.txt", details[1].getValue("url"));
		String summary = ((String[]) fod.get("summaries"))[0];
		assertTrue(summary, summary.contains("<b>Roma</b> &amp; <b>bando</b> &lt;nuovo&gt;"));

		assertEquals("0", search("parigi").get("totHits"));
	}

	@Test
	public void anErrorOfAnEarlierStepSkipsTheSearch() throws Exception {
		Hashtable<String, Object> fod = new Hashtable<String, Object>();
		fod.put("TEXT_SEARCH_ERROR", "query");
		TextSearchPR search = new TextSearchPR();
		search.doProcess(fod);
		assertNull(fod.get("totHits"));
	}
}
