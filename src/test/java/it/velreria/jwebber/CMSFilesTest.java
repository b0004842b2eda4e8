/*
 * Checks two CMSFiles helpers. One turns a file name into a plain ASCII name. The other lists a
 * folder's subfolders or files, sorted ignoring case, without dot-prefixed entries, and returns an
 * empty list for a missing folder.
 */
package it.velreria.jwebber;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CMSFilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void convertsFileNamesToSafeNames() {
		assertEquals("", CMSFiles.fn_ConvertFileName(null));
		// Accented letters lose their accents and each space becomes an underscore.
		assertEquals("la_citta_e_perche.pdf", CMSFiles.fn_ConvertFileName("la citt\u00e0 \u00e8 perch\u00e9.pdf"));
		// The apostrophe, the quotes and the euro and section signs are dropped, and the tab plus
		// the space collapse into a single underscore.
		assertEquals("dellamico_prezzo.txt", CMSFiles.fn_ConvertFileName("dell'amico\t \"prezzo\u20ac\u00a7\".txt"));
	}

	@Test
	public void listsFoldersAndFilesSortedIgnoringCase() throws Exception {
		File root = tmp.getRoot();
		new File(root, "beta").mkdir();
		new File(root, "Alfa").mkdir();
		new File(root, ".nascosta").mkdir();
		new File(root, "z.txt").createNewFile();
		new File(root, "B.txt").createNewFile();
		new File(root, ".hidden").createNewFile();

		// "Alfa" sorts before "beta" despite its capital letter, and ".nascosta" is left out. The
		// files below follow the same rules.
		assertEquals(Arrays.asList("Alfa", "beta"), CMSFiles.getFoldersInFolder(root.getPath()));
		assertEquals(Arrays.asList("B.txt", "z.txt"), CMSFiles.getFilesInFolder(root.getPath()));
		assertTrue(CMSFiles.getFilesInFolder(new File(root, "missing").getPath()).isEmpty());
		assertTrue(CMSFiles.getFoldersInFolder(new File(root, "missing").getPath()).isEmpty());
	}
}
