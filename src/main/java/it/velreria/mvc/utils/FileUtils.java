/*
 * Sums the byte lengths of the direct entries of a directory without descending into
 * subdirectories; if the path is not a directory, list() returns null and the loop throws.
 */
package it.velreria.mvc.utils;

import java.io.File;

public class FileUtils {
	
	public static long getDirSize(String dirPath) throws Exception{
		File dir = new File(dirPath);
		
		File fileTemp = null;
		String[] dirList = dir.list();
		long length = 0;
		
		for(int i = 0; i < dirList.length; i++){
			fileTemp = new File(dirPath + File.separator + dirList[i]);
			length += fileTemp.length();
		}
		
		return length;
	}
	
}
