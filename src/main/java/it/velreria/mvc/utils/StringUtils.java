/*
 * Removes HTML tags and character entities from text, returning an empty string for null.
 */
package it.velreria.mvc.utils;

public class StringUtils{
   public static String stripHtml(String str){
   	if (str == null) return "";
   	// A non-greedy match removes each tag on its own, so "<b>x</b> &amp; y" ends as "x  y".
   	str = str.replaceAll("\\<.*?\\>", "");
	str = str.replaceAll("\\&.*?;", "");
    return str;
   }
}
