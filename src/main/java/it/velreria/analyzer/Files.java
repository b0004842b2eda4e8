/*
 * Lists the names of visible regular files in one directory whose names match a filter written
 * with the * and ? wildcards. The filter is first rewritten as a regular expression, and then each
 * directory entry is tested against it. Folders and hidden files are skipped.
 */
package it.velreria.analyzer;

import java.io.File;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Files {
	static Logger log = Logger.getLogger(Files.class);
	
    public static Vector getFilesInFolder (String path, String filter) {
        Vector arrFile = new Vector ();
        File root = new File (path);
        File [] files = null;
        
        files = root.listFiles();
        // adatto la regexp salvata con wildcard com nei file windows, in regexp per il pattern matching                                                  
        String regexfilter = (filter != null) ? filter : "";      
        // Dots are escaped before * is rewritten, since that rewrite adds dots of its own: "*.txt"
        // becomes "*\.txt" and then ".*\.txt".
        regexfilter = regexfilter.replaceAll("\\.", "\\\\.");      
        regexfilter = regexfilter.replaceAll("\\*", ".*");      
        // ? becomes ".?", so "a?.log" matches both "a.log" and "ab.log".
        regexfilter = regexfilter.replaceAll("\\?", ".?");      
                                                                
        if ("".equals(regexfilter))                                
        	regexfilter = ".*";                                    
        
        if(log.isDebugEnabled())
        	log.debug("REX ["+regexfilter+"]");                           
            
        // A null listing, as for a missing directory, yields an empty Vector.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File elem = files [i];
                if (elem.isFile() && !elem.isHidden()) {
                	String fname = elem.getName();
                	
                	if(log.isDebugEnabled())
                		log.debug("FNAME ["+fname+"]");
                        
                    // matches requires the whole name to fit, so ".*\.txt" rejects "a.txt.bak".
                    if (fname.matches(regexfilter)) {
                    	if(log.isDebugEnabled())
                    		log.debug("OK");
                        
                    	arrFile.add (elem.getName());
                    }
                }
            }
            return arrFile;
        } else {
            return arrFile;
        }    
    }
}
