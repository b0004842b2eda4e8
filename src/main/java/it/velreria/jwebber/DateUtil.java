package it.velreria.jwebber;

import it.velreria.kahuna.lang.XString;
import it.velreria.portal.Parameters;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Title: CMS Applicazioni Web</p>
 * <p>Description: Contenuto utilita' per conversione date</p>
 */

public class DateUtil {
    /**
     * Loaded lazily from Parameters on first use and then cached for the class lifetime.
     */
    private static String datetime_format;
    
  /**
   * Null or a formatting failure gives "".
   */
  public static String date2String(Date data){ 
    String result = "";
    try {
        if (data != null) {
            result = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(data); 
        }
    } catch (Exception e) {
      result = "";
    } 
    return result; 
  }
  
	/**
	 * An invalid pattern is caught and returns "" instead of throwing.
	 */
	public static String date2String(Date data, String format){ 
		String result = "";
		try {
		    if (data != null) {
		    	result = (new SimpleDateFormat (format)).format(data); 
		    }
		} catch (Exception e) {
		  result = "";
		} 
		return result; 
	}
  
  public static String timeStamp2String(Timestamp data){ 
    String result = "";
    try {
        if (data != null) {
            result = (new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).format(data); 
        }
    } catch (Exception e) {
      result = "";
    } 
    return result; 
  }
/**
 * trasforma una stringa in formato dd/MM/yyyy HH:mm:ss in mese e anno
 * @param String
 * @return String: formattata nel stile del paese
 */  
  public static String string2stringLessDay(String stringa){
      return string2stringLessDay( stringa, null );
  }
  
/**
 * trasforma una stringa in formato dd/MM/yyyy HH:mm:ss in mese e anno
 * @param String
 * @return String: formattata nel stile del paese
 */  
  public static String string2stringLessDay(String stringa, Locale locale){
    Date data = null;
    try {
      if(stringa != null){    	  
    	  data = ((new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")).parse(stringa));
    	  if (locale != null)
    		  stringa = (new SimpleDateFormat("MMMM yyyy", locale)).format(data);
    	  else
    		  stringa = (new SimpleDateFormat("MMMM yyyy")).format(data);  	  
      }
    } catch (Exception e) {
      stringa = "";
    }
      // Capitalises the first letter, since month names may come out lower case.
      return (stringa != null && stringa.length()>0)?Character.toUpperCase(stringa.charAt(0))+stringa.substring(1):"";
  }

/**
 * trasforma una stringa nel formato dei parametri in una data estesa con giorno della settimana
 * @param String
 * @return String: formattata nel stile del paese
 */  
  public static String string2stringDay(String stringa, Locale locale){
    Date data = null;
    try {
      if(XString.isNotBlankNull(stringa)){
    	  // se parametro facade nullo assegno valore dalla classe parametri
    	  if (DateUtil.datetime_format == null)
    		  DateUtil.datetime_format = Parameters.getInstance().get(Parameters.DATETIME_FORMAT);
			data = (new SimpleDateFormat( DateUtil.datetime_format )).parse(stringa);
			if (locale != null)
				stringa = (new SimpleDateFormat("EEEE, d MMMMMM yyyy", locale)).format(data);		
			else
				stringa = (new SimpleDateFormat("EEEE, d MMMMMM yyyy")).format(data);	  	
      }
    } catch (Exception e) {
      stringa = "";
    }
      return (stringa != null && stringa.length()>0)?Character.toUpperCase(stringa.charAt(0))+stringa.substring(1):"";
  }

/**
 * trasforma una stringa in una data con formato da visualizzazione parametri
 * @param String
 * @return Date
 */
  public static Date string2Date (String stringa) {
    Date data = null;
    try {
      if(XString.isNotBlankNull(stringa)){
    	  // se parametro facade nullo assegno valore dalla classe parametri
    	  if (DateUtil.datetime_format == null)
    		  DateUtil.datetime_format = Parameters.getInstance().get(Parameters.DATETIME_FORMAT);
			data = (new SimpleDateFormat( DateUtil.datetime_format )).parse(stringa);
      }
    } catch (Exception e) {
      data = null;
    }
    return data;
  }

/**
* trasforma una stringa in una data con formato stringa
* @param String, String
* @return Date
*/
 public static Date string2Date (String stringa, String format) {
   Date data = null;
   try {
     if(XString.isNotBlankNull(stringa)){
			data = (new SimpleDateFormat( format )).parse(stringa);
     }
   } catch (Exception e) {
     data = null;
   }
   return data;
 }
}
