/*
 * Assembles an Italian fiscal code from personal data. The setters store and normalize the name,
 * surname, sex, birth date and municipality code. getCodiceFiscale then appends, in order, the
 * surname letters, the name letters, the two-digit year, a month letter, the day (plus 40 for F)
 * and the municipality code to the shared cf field, and finishes with a check character.
 * calcolaCodiceControllo computes that character by summing table values for alternating positions
 * modulo 26, and checkCodiceControllo reuses it to validate a whole code. Because every piece is
 * appended to cf and giorno is modified in place, each instance is meant for a single
 * getCodiceFiscale call.
 */
package it.velreria.mvc.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CodiceFiscale
{
	/**
	 * Accumulator for the result; each aggiungi* method appends to it and nothing resets it.
	 */
	private String cf = new String();
	private String nome;
	private String cognome;
	/**
	 * Year text derived in setAnno; getCodiceFiscale needs it non-null before building.
	 */
	private String aa;
	private String codicecomune;
	private String sesso;
	private Integer anno;
	/**
	 * 0 means unset; setMese and setGiorno ignore out-of-range values, so a bad value leaves these
	 * at 0 and getCodiceFiscale returns null.
	 */
	private int mese = 0;
	private int giorno = 0;


	/**
	 * Only the exact uppercase strings "M" or "F" pass; any other value, including lowercase "m",
	 * throws.
	 */
	public void setSesso(String appo) throws Exception
	{
		sesso = new String(appo);
		if ((sesso.compareTo("M") != 0) && (sesso.compareTo("F") != 0))
		{
			throw new Exception("Il sesso non \u00e8 corretto");
		}
	}


	/**
	 * Removes only the first space, so "Anna Maria" becomes "AnnaMaria", while a second space
	 * would stay.
	 */
	public void setNome(String appo)
	{

		int i = 0;
		nome = new String(appo);
		i = nome.indexOf(' ');
		if (i != -1)
		{
			nome = nome.substring(0, i) + nome.substring(i + 1, nome.length());
		}
	}


	public void setCognome(String appo)
	{
		cognome = new String(appo);
	}

	/**
	 * When the year text is longer than two characters, the third and fourth are kept, so 1985
	 * gives "85".
	 */
	public void setAnno(int appo)
	{
		anno = new Integer(appo);
		aa = new String(anno.toString());
		if (aa.length() > 2)
		{
			aa = aa.substring(2, 4);
		}
	}

	public void setMese(int appo)
	{
		if ((appo > 0) && (appo < 13))
		{
			mese = appo;
		}
	}

	public void setGiorno(int appo)
	{
		if ((appo > 0) && (appo < 32))
		{
			giorno = appo;
		}
	}

	public void setCodiceComune(String appo)
	{
		codicecomune = new String(appo);
	}

	/**
	 * Calendar.MONTH is zero-based, hence the +1: January (0) is stored as 1.
	 */
	public void setDataNascita(GregorianCalendar dataNascita)
	{
		setAnno(dataNascita.get(Calendar.YEAR));
		setMese(dataNascita.get(Calendar.MONTH) + 1);
		setGiorno(dataNascita.get(Calendar.DAY_OF_MONTH));
	}
	
	/**
	 * Returns null rather than throwing when any required part is missing. The check character is
	 * computed over everything appended before it, so the append order matters.
	 */
	public String getCodiceFiscale() throws Exception
	{

		if ((nome != null) && (cognome != null) && (aa != null) && (codicecomune != null) && (mese != 0) && (giorno != 0) && (sesso != null))
		{
			aggiungiConsoCognome();
			aggiungiConsoNome();
			cf += aa;
			aggiungiMese();
			aggiungiGiorno();
			cf += codicecomune;
			aggiungiControllo();
		} else
		{
			return null;
		}
		return cf;
	}

	/**
	 * Takes up to three characters that are not lowercase a, e, i, o, u, then fills from those
	 * vowels, then pads with 'x'. For example, "rossi" gives "rss", "rea" gives "rea" (r, then e
	 * and a) and "bo" gives "box".
	 */
	private void aggiungiConsoCognome()
	{
		String appo = new String();
		int i = 0;
		int j;

		for (j = 0; j < cognome.length(); j++)
		{
			if ((cognome.charAt(j) != 'a') && (cognome.charAt(j) != 'e') && (cognome.charAt(j) != 'i') && (cognome.charAt(j) != 'o') && (cognome.charAt(j) != 'a') && (cognome.charAt(j) != 'u'))
			{
				appo += cognome.substring(j, j + 1);
				i++;
			}
			if (i == 3)
			{
				break;
			}
		}

		if (i < 3)
		{
			for (j = 0; j < cognome.length(); j++)
			{
				if ((cognome.charAt(j) == 'a') || (cognome.charAt(j) == 'e') || (cognome.charAt(j) == 'i') || (cognome.charAt(j) == 'o') || (cognome.charAt(j) == 'a') || (cognome.charAt(j) == 'u'))
				{
					appo += cognome.substring(j, j + 1);
					i++;
				}
				if (i == 3)
				{
					break;
				}
			}

			if (i < 3)
			{
				for (; i < 3; i++)
				{
					appo += 'x';
				}
			}
		}

		cf += appo;

	}

	/**
	 * Collects up to four non-vowel characters. Exactly three are used as they are; four become
	 * the first, third and fourth; fewer are completed with vowels and 'x' as for the surname. For
	 * example, "gianfranco" yields g,n,f,r and gives "gfr", and "marco" gives "mrc".
	 */
	private void aggiungiConsoNome()
	{
		String appo = new String();
		int i = 0;
		int j;

		for (j = 0; j < nome.length(); j++)
		{
			if ((nome.charAt(j) != 'a') && (nome.charAt(j) != 'e') && (nome.charAt(j) != 'i') && (nome.charAt(j) != 'o') && (nome.charAt(j) != 'a') && (nome.charAt(j) != 'u'))
			{
				appo += nome.substring(j, j + 1);
				i++;
			}
			if (i == 4)
			{
				break;
			}
		}

		if (i == 3)
		{
			cf += appo;
			return;
		}

		// with four or more consonants take the first, third and fourth
		if (i == 4)
		{
			cf += appo.charAt(0);
			cf += appo.charAt(2);
			cf += appo.charAt(3);
			return;
		}

		if (i < 3)
		{
			for (j = 0; j < nome.length(); j++)
			{
				if ((nome.charAt(j) == 'a') || (nome.charAt(j) == 'e') || (nome.charAt(j) == 'i') || (nome.charAt(j) == 'o') || (nome.charAt(j) == 'a') || (nome.charAt(j) == 'u'))
				{
					appo += nome.substring(j, j + 1);
					i++;
				}
				if (i == 3)
				{
					break;
				}
			}

			if (i < 3)
			{
				for (; i < 3; i++)
				{
					appo += 'x';
				}
			}
		}

		cf += appo;

	}


	/**
	 * Maps month 1..12 to its letter, e.g. 6 gives 'H' and 10 gives 'R'. mese is never 0 here
	 * because getCodiceFiscale checks it first, so the space default is not appended.
	 */
	private void aggiungiMese()
	{
		char c_mese = ' ';
		if (mese == 1)
		{
			c_mese = 'A';
		}
		if (mese == 2)
		{
			c_mese = 'B';
		}
		if (mese == 3)
		{
			c_mese = 'C';
		}
		if (mese == 4)
		{
			c_mese = 'D';
		}
		if (mese == 5)
		{
			c_mese = 'E';
		}
		if (mese == 6)
		{
			c_mese = 'H';
		}
		if (mese == 7)
		{
			c_mese = 'L';
		}
		if (mese == 8)
		{
			c_mese = 'M';
		}
		if (mese == 9)
		{
			c_mese = 'P';
		}
		if (mese == 10)
		{
			c_mese = 'R';
		}
		if (mese == 11)
		{
			c_mese = 'S';
		}
		if (mese == 12)
		{
			c_mese = 'T';
		}
		cf += c_mese;
	}
	

	/**
	 * For "F" the stored giorno itself grows by 40 (day 5 becomes 45). Days below 10 get a leading
	 * zero, so the output is always two digits: day 5 for a male gives "05".
	 */
	private void aggiungiGiorno()
	{
		if (sesso.compareTo("F") == 0)
		{
			giorno += 40;
		}
		if (giorno < 10)
		{
			cf += ('0' + "" + giorno);
		} else
		{
			cf += giorno;
		}
	}

	/**
	 * Must run last, because the check character is computed over the whole cf built so far.
	 */
	private void aggiungiControllo() throws Exception
	{
		cf += this.calcolaCodiceControllo(this.cf);
	}
	
	/**
	 * Drops the last character, recomputes it from the rest and compares case-insensitively. An
	 * empty string makes substring throw, and characters outside 0-9 and A-Z propagate the
	 * exception from the value tables.
	 */
	public boolean checkCodiceControllo(String codiceFiscale) throws Exception{
		boolean esito = false;
		
		String newCodFiscale = codiceFiscale.substring(0, codiceFiscale.length()-1);
		newCodFiscale+=this.calcolaCodiceControllo(newCodFiscale);
		
		if(codiceFiscale.toLowerCase().equals(newCodFiscale.toLowerCase())){
			esito = true;
		}
		
		return esito;
	}
	
	/**
	 * Uppercases the input, adds getValoreDispari for characters at even indexes (1st, 3rd…
	 * position) and getValorePari for odd indexes, and maps the sum modulo 26 to a letter. For
	 * example, "AB" gives 1 + 1 = 2, which maps to 'C'.
	 */
	public char calcolaCodiceControllo(String codiceSenzaControllo) throws Exception{
		int controllo = 0;
		
		codiceSenzaControllo = codiceSenzaControllo.toUpperCase();
		
		for (int i = 0; i < codiceSenzaControllo.length(); i += 2)
		{
			controllo += getValoreDispari(codiceSenzaControllo.charAt(i));
			if ((i + 1) < codiceSenzaControllo.length())
			{
				controllo += getValorePari(codiceSenzaControllo.charAt(i + 1));
			}
		}
		return getValoreControllo(controllo % 26);
	}

	/**
	 * Table for the 1st, 3rd, 5th… positions; digits share their values with A-J. Any other
	 * character, such as a space or an accented letter, throws.
	 */
	private int getValoreDispari(char carattere) throws Exception
	{
		int codice = 0;

		switch (carattere)
		{
			case '0' : codice = 1 ; break;
			case '1' : codice = 0 ; break;
			case '2' : codice = 5 ; break;
			case '3' : codice = 7 ; break;
			case '4' : codice = 9 ; break;
			case '5' : codice = 13 ; break;
			case '6' : codice = 15 ; break;
			case '7' : codice = 17 ; break;
			case '8' : codice = 19 ; break;
			case '9' : codice = 21 ; break;
			case 'A' : codice = 1 ; break;
			case 'B' : codice = 0 ; break;
			case 'C' : codice = 5 ; break;
			case 'D' : codice = 7 ; break;
			case 'E' : codice = 9 ; break;
			case 'F' : codice = 13 ; break;
			case 'G' : codice = 15 ; break;
			case 'H' : codice = 17 ; break;
			case 'I' : codice = 19 ; break;
			case 'J' : codice = 21 ; break;
			case 'K' : codice = 2 ; break;
			case 'L' : codice = 4 ; break;
			case 'M' : codice = 18 ; break;
			case 'N' : codice = 20 ; break;
			case 'O' : codice = 11 ; break;
			case 'P' : codice = 3 ; break;
			case 'Q' : codice = 6 ; break;
			case 'R' : codice = 8 ; break;
			case 'S' : codice = 12 ; break;
			case 'T' : codice = 14 ; break;
			case 'U' : codice = 16 ; break;
			case 'V' : codice = 10 ; break;
			case 'W' : codice = 22 ; break;
			case 'X' : codice = 25 ; break;
			case 'Y' : codice = 24 ; break;
			case 'Z' : codice = 23 ; break;
			default : throw new Exception("Errore carattere"+carattere); 
			
		}
		return codice;
	}

	/**
	 * Table for the 2nd, 4th… positions: digits and letters map to their ordinal, so '0' and 'A'
	 * both give 0.
	 */
	private int getValorePari(char carattere)  throws Exception
	{
		int codice = 0;

		switch (carattere)
		{
			case '0' : codice = 0 ; break;
			case '1' : codice = 1 ; break;
			case '2' : codice = 2 ; break;
			case '3' : codice = 3 ; break;
			case '4' : codice = 4 ; break;
			case '5' : codice = 5 ; break;
			case '6' : codice = 6 ; break;
			case '7' : codice = 7 ; break;
			case '8' : codice = 8 ; break;
			case '9' : codice = 9 ; break;
			case 'A' : codice = 0 ; break;
			case 'B' : codice = 1 ; break;
			case 'C' : codice = 2 ; break;
			case 'D' : codice = 3 ; break;
			case 'E' : codice = 4 ; break;
			case 'F' : codice = 5 ; break;
			case 'G' : codice = 6 ; break;
			case 'H' : codice = 7 ; break;
			case 'I' : codice = 8 ; break;
			case 'J' : codice = 9 ; break;
			case 'K' : codice = 10 ; break;
			case 'L' : codice = 11 ; break;
			case 'M' : codice = 12 ; break;
			case 'N' : codice = 13 ; break;
			case 'O' : codice = 14 ; break;
			case 'P' : codice = 15 ; break;
			case 'Q' : codice = 16 ; break;
			case 'R' : codice = 17 ; break;
			case 'S' : codice = 18 ; break;
			case 'T' : codice = 19 ; break;
			case 'U' : codice = 20 ; break;
			case 'V' : codice = 21 ; break;
			case 'W' : codice = 22 ; break;
			case 'X' : codice = 23 ; break;
			case 'Y' : codice = 24 ; break;
			case 'Z' : codice = 25 ; break;
			default : throw new Exception("Errore carattere"+carattere); 
		}
		return codice;
	}

	/**
	 * The only caller passes a value modulo 26 of a non-negative sum, so the input is 0..25 and
	 * the space default is never returned.
	 */
	private char getValoreControllo(int i_appo)
	{
		char ritorno = ' ';

		switch (i_appo)
		{
			case 0 : ritorno = 'A' ; break;
			case 1 : ritorno = 'B' ; break;
			case 2 : ritorno = 'C' ; break;
			case 3 : ritorno = 'D' ; break;
			case 4 : ritorno = 'E' ; break;
			case 5 : ritorno = 'F' ; break;
			case 6 : ritorno = 'G' ; break;
			case 7 : ritorno = 'H' ; break;
			case 8 : ritorno = 'I' ; break;
			case 9 : ritorno = 'J' ; break;
			case 10 : ritorno = 'K' ; break;
			case 11 : ritorno = 'L' ; break;
			case 12 : ritorno = 'M' ; break;
			case 13 : ritorno = 'N' ; break;
			case 14 : ritorno = 'O' ; break;
			case 15 : ritorno = 'P' ; break;
			case 16 : ritorno = 'Q' ; break;
			case 17 : ritorno = 'R' ; break;
			case 18 : ritorno = 'S' ; break;
			case 19 : ritorno = 'T' ; break;
			case 20 : ritorno = 'U' ; break;
			case 21 : ritorno = 'V' ; break;
			case 22 : ritorno = 'W' ; break;
			case 23 : ritorno = 'X' ; break;
			case 24 : ritorno = 'Y' ; break;
			case 25 : ritorno = 'Z' ; break;
		}
		return ritorno;
	}
	
/**
 * Looks only at the first character: anything not starting with a digit returns true. An empty
 * string throws ArrayIndexOutOfBoundsException.
 */
public boolean isCodiceFiscale( String cod ) {
	char[] base = cod.toCharArray();
	if ( '0' <= base[0] && base[0] <= '9' )
	{
		return false;
	}
	else
	return true;
}
/**
 * Reads the characters at index 9 and 10 as the day number; 31 or less means male, while e.g. "45"
 * means female. A non-numeric pair throws NumberFormatException.
 */
public static boolean isMaschio(String codiceFiscale)
{
	// women have 40 added to the day of birth
	if (Integer.parseInt(codiceFiscale.substring(9,11))<=31) return true;
	else return false;
}
}
