/*
 * Filters files by name against a comma-separated list of patterns, where a leading '*' means
 * ends-with, a trailing '*' means starts-with, both mean contains, and none means an exact match.
 * The constructor splits the pattern string once into vFiltro. accept then tests the name against
 * each pattern in order and returns on the first match. Directories are accepted outright only
 * when comprendiDir is true; otherwise they are matched by name like files.
 */
package it.velreria.mvc.utils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;

public class FiltroFile implements FileFilter{

	ArrayList vFiltro = new ArrayList();
	boolean comprendiDir = false;

	public FiltroFile(String filtro, boolean comprendiDir) throws Exception{
		
		// A null or blank filter is rejected before splitting.
		if(filtro == null || filtro.trim().equals(""))
			throw new Exception("Filtro file errato");
		
		StringSplitter sp = new StringSplitter(filtro, ",");
		
		while(sp.hasMoreElements())
			vFiltro.add(sp.nextToken());
		
		this.comprendiDir = comprendiDir;
		
	}
	
	public boolean accept(File actualFile) {
		if(actualFile.isDirectory() && comprendiDir)
			return true;

		String stringaFiltro = "";
		
		Iterator iFiltro = vFiltro.iterator();
		String filtro = "";
		
		while(iFiltro.hasNext()){
			filtro = (String)iFiltro.next();
			// Every '*' is removed, so "*.txt" tests endsWith(".txt") and "a*b" tests equality
			// with "ab". A bare "*" becomes empty and matches every name through indexOf.
			stringaFiltro = GenericUtils.rimpiazzaStringa(filtro, "*", "");
			
			if(filtro.startsWith("*") && filtro.endsWith("*")){
				if(actualFile.getName().indexOf(stringaFiltro) > -1)
					return true;
			}
			else if(filtro.startsWith("*")){
				if(actualFile.getName().endsWith(stringaFiltro))
					return true;
			}
			else if(filtro.endsWith("*")){
				if(actualFile.getName().startsWith(stringaFiltro))
					return true;
			}
			else{
				if(actualFile.getName().equals(stringaFiltro))
					return true;				
			}
			
		}

		return false;
	}

}
