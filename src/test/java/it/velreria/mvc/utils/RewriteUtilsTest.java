/*
 * Checks that rewriteCMSWeb turns a title into a lowercase hyphenated slug, dropping punctuation
 * and collapsing runs of spaces and hyphens.
 */
package it.velreria.mvc.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class RewriteUtilsTest {

	@Test
	public void turnsATitleIntoAUrlSlug() {
		assertEquals("lamico-della-sera-2021", RewriteUtils.rewriteCMSWeb("L'Amico della Sera: 2021!"));
		assertEquals("notizie-dal-mondo", RewriteUtils.rewriteCMSWeb("Notizie  dal - mondo"));
		// Input made only of one-letter words gives the fallback "page".
		assertEquals("page", RewriteUtils.rewriteCMSWeb("a b c"));
	}
}
