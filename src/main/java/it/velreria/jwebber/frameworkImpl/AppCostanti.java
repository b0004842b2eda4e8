/*
 * Shared string constants: environment names, application-server names, the one-letter record
 * states and the separator used to split composite primary keys.
 */
package it.velreria.jwebber.frameworkImpl;

public interface AppCostanti {
	
	public static final String AMBIENTE_SVILUPPO = "sviluppo";
	public static final String AMBIENTE_COLLAUDO = "collaudo";
	public static final String AMBIENTE_FORMAZIONE = "formazione";	
	public static final String AMBIENTE_PRODUZIONE = "operativo";
	
	public static final String WEBLOGIC = "Weblogic";
	public static final String TOMCAT = "Tomcat";
	
	public static final String STATO_DELETED = "D";
	public static final String STATO_ATTIVO  = "A";
	
	/**
	 * Profilo.setPrimaryKey splits its key on this separator.
	 */
	public static final String PK_DB_GEN_SEPARATOR = "-";

}
