package it.velreria.jwebber;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * <p>Title: CMSFiles.java</p>
 * <p>Description: Metodi di utilita' per la gestione dei file</p>
 */

public class CMSFiles {

  /**
   * Metodo che restituisce l'elenco dei sottodirectory se esistenti
   * @param path Stringa nome percorso di un directory
   * @return Vector di stringhe
   */
  public static Vector getFoldersInFolder(String path) {
    Vector arrFolder = new Vector ();
    File root = new File (path);

    File [] files = root.listFiles();
    if (files != null)
    Arrays.sort(files, new Comparator() {
      public int compare (Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;

        String f1Name = f1.getName().toLowerCase();
        String f2Name = f2.getName().toLowerCase();

        return f1Name.compareTo(f2Name);
      }
    });

    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        File elem = files [i];
        // Hidden folders are left out.
        if (elem.isDirectory() && !elem.isHidden())
          arrFolder. add (elem.getName());
      }
      return arrFolder;
    } else {
      return arrFolder;
    }
  }

  /**
   * Metodo che restituisce l'elenco dei file se esistenti
   * @param path Stringa nome percorso di un directory
   * @return Vector di stringhe
   */
  public static Vector getFilesInFolder(String path) {
    Vector arrFile = new Vector ();
    File root = new File (path);
    File [] files = root.listFiles();

    // Same case-insensitive order as for folders.
    if (files != null)
    Arrays.sort(files, new Comparator() {
      public int compare (Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;

        String f1Name = f1.getName().toLowerCase();
        String f2Name = f2.getName().toLowerCase();

        return f1Name.compareTo(f2Name);
      }
    });

    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        File elem = files [i];
        if (elem.isFile() && !elem.isHidden())
          arrFile. add (elem.getName());
      }
      return arrFile;
    } else {
      return arrFile;
    }
  }

  /**
   * Metodo che restituisce il nome del file senza caratteri non consentiti
   * @param fileName nome del file da convertire
   * @return String
   */
  public static String fn_ConvertFileName(String fileName) {
    String retStr;
    int ic;
    char ch;

    if (fileName == null) {
      return "";
    }
    retStr = fileName;
    for (ic = retStr.length()-1; ic >= 0; ic--) {
      ch = retStr.charAt(ic);
      switch (ch) {
        // Space becomes underscore, e.g. "my file" gives "my_file".
        case 32:
          retStr =  retStr.substring(0, ic) + "_" + retStr.substring(ic+1);
          break;
        case '\'':
          retStr =  retStr.substring(0, ic) + retStr.substring(ic+1);
          break;
        case '"':
          retStr =  retStr.substring(0, ic) + retStr.substring(ic+1);
          break;
        // Accented Italian vowels become plain letters, e.g. "città" gives "citta".
        case 224:
          retStr =  retStr.substring(0, ic) + "a" + retStr.substring(ic+1);
          break;
        case 233:
          retStr =  retStr.substring(0, ic) + "e" + retStr.substring(ic+1);
          break;
        case 232:
          retStr =  retStr.substring(0, ic) + "e" + retStr.substring(ic+1);
          break;
        case 236:
          retStr =  retStr.substring(0, ic) + "i" + retStr.substring(ic+1);
          break;
        case 242:
          retStr =  retStr.substring(0, ic) + "o" + retStr.substring(ic+1);
          break;
        case 249:
          retStr =  retStr.substring(0, ic) + "u" + retStr.substring(ic+1);
          break;
        // The euro sign is removed.
        case 8364:
          retStr =  retStr.substring(0, ic) + retStr.substring(ic+1);
          break;
      }
      // solo se il carattere non e' gia' stato sostituito o rimosso
      if (ch>126 && ic < retStr.length() && retStr.charAt(ic) == ch){
          retStr =  retStr.substring(0, ic) + retStr.substring(ic+1);
      }
      // Control characters are removed.
      if (ch<32){
          retStr =  retStr.substring(0, ic) + retStr.substring(ic+1);
      }
    }
    return retStr;
  }
}
