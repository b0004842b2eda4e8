/*
 * Turns a title into a lowercase, hyphen-joined slug of the words longer than two characters,
 * falling back to "page" when none remain.
 */
package it.velreria.mvc.utils;


public class RewriteUtils
{


	public static String rewriteCMSWeb(String str) {
		StringBuffer ris=new StringBuffer();
		str=str.toLowerCase();
		// Removes a punctuation character that sits directly before a letter or digit, so
		// "l'amore" becomes "lamore". The next step turns the remaining symbols into spaces, so
		// "Vela & Mare" ends as "vela-mare".
		str=str.replaceAll("[^- A-Za-z0-9]([A-Za-z0-9])", "$1");
		str=str.replaceAll("[^A-Za-z0-9]", " ");
		String [] splitStr=str.split(" ");
		for (int i=0; i<splitStr.length; i++) {
			// This drops both short words and the empty strings left between consecutive spaces.
			if (splitStr[i].length()>2) {
				if (ris.length()>0)
					ris.append("-");
				ris.append(splitStr[i]);
			}
			
		}
		if (ris.length()==0)
			ris.append("page");
		return ris.toString();
	}



}
