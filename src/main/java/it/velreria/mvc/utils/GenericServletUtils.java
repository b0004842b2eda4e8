/*
 * Static helpers that split comma-separated strings into lists, instantiate classes named in a
 * list, and append one list to another; the private constructor blocks instantiation.
 */
package it.velreria.mvc.utils;

import java.util.List;
import java.util.StringTokenizer;

public class GenericServletUtils
{
	private GenericServletUtils()
	{
	}

	/**
	 * The default is added only when the list ends up empty. This includes a null stringList with
	 * an already empty list, since the null case returns without touching the list.
	 */
	public static void stringToArray(List list, String stringList, String defaultValue, boolean svuota)
	{
		stringToArray(list, stringList, svuota);
		if (list.size() == 0){
			list.add(defaultValue);
		}
	}
	
	/**
	 * svuota clears the list only when stringList is non-null. StringTokenizer skips empty tokens,
	 * so "a, b,,c" adds "a", "b" and "c".
	 */
	public static void stringToArray(List list, String stringList, boolean svuota)
	{
		if (stringList == null){
			return;
		}
		StringTokenizer strTok = new StringTokenizer(stringList, ",");
		if (svuota){
			list.clear();
		}
		while (strTok.hasMoreTokens())
		{
			list.add(strTok.nextToken().trim());
		}
	}
	
	/**
	 * Creates a list of the same class as the input through its no-arg constructor, then adds one
	 * new instance per class name, in order.
	 */
	public static List stringArrayToObjectArray(List list) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
		List newList = list.getClass().newInstance();
		for (int i=0; i<list.size(); i++){
			newList.add(Class.forName((String)list.get(i)).newInstance());
		}
		return newList;
	}
	
	
	public static void concatenaArray(List elenco, List daConcatenare ) {
		for (int i = 0; i < daConcatenare.size(); i++)
        {
            elenco.add(daConcatenare.get(i));
        }
	}
	
}
