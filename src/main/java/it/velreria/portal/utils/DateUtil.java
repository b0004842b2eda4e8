package it.velreria.portal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/* Converte una data in senso php. La converte in una stringa nel seguente modo "yyyy-MM-dd HH:mm:ss".
	 * Se nell'operazione si verifica un qualsiasi tipo di eccezione ritorna una stringa vuota 
	 */
	public static String date2String(Date data) {
		// A null date gives an empty string, never null.
		String result = "";
		try {
			if (data != null)
				result = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data);
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Any bad pattern is caught and turns into an empty string instead of an exception.
	 */
	public static String date2String(Date data, String format) {
		String result = "";
		try {
			if (data != null)
				result = new SimpleDateFormat(format).format(data);
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Expects day first, e.g. "05-03-2021 14:30:00"; this is not the pattern date2String produces.
	 */
	public static Date string2Date(String stringa) {
		Date data = null;
		try {
			// A null or unparsable string also ends as null, since the exception is caught.
			if (!"".equals(stringa))
				data = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(stringa);
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	public static Date string2Date(String stringa, String format) {
		Date data = null;
		try {
			if (!"".equals(stringa))
				data = new SimpleDateFormat(format).parse(stringa);
		} catch (Exception e) {
			data = null;
		}
		return data;
	}

	/*
	 * Restituisce la data corrente
	 */
	public static Date now() {
		return new Date();
	}

}
