package it.velreria.jwebber.common.classes;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.CMSUtilities;
import it.velreria.jwebber.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Classe di utilità per l'amministrazione dei contenuti.
 * 
 * Mantiene il filtro applicato alla funzionalità Lista Contenuti.
 *
 */
public class CntFilter{
    
	 /** Variabile di istanza contenente la data di creazione usata come filtro. */
    private Date mCreateDate = null;
  
 	 /** Variabile di istanza contenente l'operatore relativo alle date delle condizioni where */
    private String operator_data = "" ;
    
    /** Variabile di istanza contenente un filtro testuale sul flag online */
    private String mOnline = "";

    /** Variabile contentente un filtro sul campo d12_cmd_approved */
    private String mToApprove = "";
    
    /** Variabile di istanza contenente la lista di condizioni di filtro di tipo WHERE. */
    private List<CntWhereCondition> arrWhereConditions = null;
    
    /** Variabile di istanza contenente il filtro relativo al tipo di contenuto. */
    private int mCType = 0;

    /** Variabile di istanza contenente il nome del campo su cui eseguire l'ordinamento. */ 
    private String mOrderBy = "";
    
    /** Variabile di istanza contenente il verso dell'ordinamento di campo da ordinare. */
    
    private String mOrderDir = null;

    /** Variabile di istanza contenente la pagina corrente della lista. */    
    private String pag = "0";

    /** Variabile di istanza contenente il numero di elementi contenuti in una pagina. */    
    private String rxp = CMSConstants.CMS_CONTENTS_RXP;
    
    
    /**
     * Costruttore con parametri.
     * 
     * @param arrWhereConditions variabile di tipo  List di CntWhereCondition. Contiene una lista di condizioni di tipo
     * WHERE relative alla ricerca da effetturare.
     * @param strCType variabile di tipo  String. Relativa al tipo di contenuto.
   	 * @param strCreateDate variabile di tipo  String.
   	 * @param operator_data variabile di tipo  String contenente l'operatore relativo alla datal. Tipicamente : &lt; &lt;= &gt; &gt;= = 
   	 * @param strOnline Variabile di tipo WHERE relativo al flag online.
   	 * @param strToApprove Variabile di tipo String. Controlla se un contenuto deve essere approvato (flag ToApprove).
   	 * @param pag Il numero della pagina della lista.
   	 * @param rxp Il numero di elementi contenuti in una pagina. 
     */    
   public CntFilter(List<CntWhereCondition> arrWhereConditions, String strCType, String strCreateDate, String operator_data, String strOnline, String strToApprove, String pag, String rxp) {
        // A non-numeric or null content type leaves mCType at 0, which getFilter treats as "all
        // types".
        if (CMSUtilities.isIntValue (strCType))
            mCType = Integer.parseInt(strCType);
        // Any parse failure, including a null or empty date, drops the date filter and falls back
        // to "=".
        try {
            mCreateDate = DateUtil.string2Date(strCreateDate, "dd/MM/yyyy") ;
            // Only the five comparison operators are accepted; anything else becomes "=" so it
            // never reaches the SQL text.
            this.operator_data = isComparisonOperator(operator_data) ? operator_data : "=" ;
        }
        catch(Exception e) {
            mCreateDate = null;
            this.operator_data = "=";
        }
        if (pag != null)
        	this.pag = pag;
        if (rxp != null)
        	this.rxp = rxp;

        this.arrWhereConditions = arrWhereConditions;
        mOnline = (strOnline != null) ? strOnline : "";
        // Null online and approval flags become "", which getFilter reads as "no filter".
        mToApprove = (strToApprove != null) ? strToApprove : "";;
        mOrderBy = "d12_cmd_dat_creaz" ;
        mOrderDir = "ASC" ;
    }
    
    /** 
     * Permette di specificare il criterio di ordinamento da passare alla query
     * per ordinare una lista di editor.
     * 
     * @param strOrderBy variabile di tipo String. Il campo su cui eseguire l'ordinamento.
     * @param strOrderDir variabile di tipo String. Ordine crescente o decrescente del campo da ordinare.
     */
    public void setOrderBy(String strOrderBy,String strOrderDir) {
        // Only letters, digits, '_' and '.' are allowed because the column name is written into
        // the ORDER BY without quoting.
        if (strOrderBy == null || strOrderBy.trim().equals("") || !strOrderBy.trim().matches("[A-Za-z0-9_.]+"))
            mOrderBy = "d12_cmd_dat_creaz" ; 
        else
        	mOrderBy = strOrderBy.trim() ;
        // Any direction other than "" or "ASC" becomes DESC, so "asc" in lower case sorts
        // descending. A null direction throws here.
        if (strOrderDir.length() == 0 || strOrderDir.equals("ASC"))
            mOrderDir = "ASC" ;
        else
        	mOrderDir = "DESC" ;
    }
    
    /** 
     * @return variabile di tipo String. Contenente la pagina corrente.
     */         
    public String getPag() {
        return this.pag;
    }
    
    /** 
     * Imposta la pagina corrente.
     * 
     * @param pag variabile di tipo String. Contenente la pagina da impostare.
     */         
    public void setPag(String pag) {
        this.pag = pag;
    } 

    /** 
     * @return variabile di tipo String. Contenente la dimensione della pagina.
     */         
    public String getRxp() {
        return this.rxp;
    }

    /** 
     * Imposta la dimensione della pagina.
     * 
     * @param rxp variabile di tipo String. Contenente la dimensione della pagina da impostare.
     */         
    public void setRxp(String rxp) {
        this.rxp = rxp;
    }    
    
    /** 
     * Metodo di utilità interna che genera la clausola WHERE sfruttando le
     * informazioni precedentemente inserite.
     * 
     * @param arrCTypes lista di tipi di contenuti presenti.
     * @return WHERE clause.
     */         
    public String getFilter(Vector arrCTypes){
        String strFilter = "";
        ContentType type;
        CntWhereCondition condition;
        int i;
    
        // controllo per la presenza della condizione where su ogni tipo di elemento, 
        if ( arrWhereConditions != null ) {
            for ( i = 0; i < arrWhereConditions.size(); i++ ) {
            	// Every condition begins with " AND ", so the result is meant to be appended after
            	// an existing WHERE term.
            	strFilter = strFilter + " AND ";
	    		condition = arrWhereConditions.get(i);
	            
	            String strValue = "";
	           
	            CntAlias alias = condition.getAlias();
	            
	            String operator = condition.getOperator();
	            // LIKE and the comparison operators are passed through; any other operator is
	            // replaced by "=".
	            if (!CntWhereCondition.OPERATOR_LIKE.equals(operator) && !isComparisonOperator(operator))
	            	operator = CntWhereCondition.OPERATOR_EQUAL;
	            
	            // The column name is read straight from the alias and written into the query, so
	            // it must come from the database schema and not from request input.
	            strFilter = strFilter + " lower(" + alias.getContentColumnName()+")";
            	strFilter = strFilter + " " + operator;
	            	            
	            // Numeric aliases are left unquoted only when the value parses as a number, e.g.
	            // "-3.5e2". Otherwise the value is quoted and escaped.
	            if (alias.getTypeName().equals("cntNumeroFloat") || alias.getTypeName().equals("cntNumeroIntero"))
	            {
	            	strValue = condition.getValue();
	            	if (strValue != null && strValue.trim().matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][-+]?\\d+)?"))
	            		strFilter = strFilter + " " + strValue.trim();
	            	else
	            		strFilter = strFilter + " '" + escapeSql(strValue) + "'";
	            }
	            else
	            {
	            	// The column is wrapped in lower(), so the value is lowered too; this makes
	            	// the comparison case-insensitive. LIKE adds '%' on both sides, turning it
	            	// into a substring match.
	            	if(operator.equals(CntWhereCondition.OPERATOR_LIKE))
	            	{
	            		
	            		strValue = "'%" + escapeSql(condition.getValue()) + "%'";
	            		strFilter = strFilter + " lower(" + strValue + ")";
	            	}
	            	else
	            	{
	            		strValue = "'" + escapeSql(condition.getValue()) + "'";
	            		strFilter = strFilter + " lower(" + strValue + ")";
	            	}
	            }
                       
            }
        }

        // se la data e' impostata aggiunge al filtro
        if (mCreateDate != null){
            // Equality on a date is split into year, month and day tests so that the time part of
            // the creation timestamp is ignored. Calendar months start at 0, hence the +1.
            if (operator_data.equals("=")){
                Calendar cal = Calendar.getInstance();
                cal.setTime(mCreateDate);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DAY_OF_MONTH);
                strFilter = strFilter + " and year(d12_cmd_dat_creaz) = " + year;
                strFilter = strFilter + " and month(d12_cmd_dat_creaz) = " + month;
                strFilter = strFilter + " and dayofmonth(d12_cmd_dat_creaz) = " + day;
            }else{
                strFilter = strFilter + " and d12_cmd_dat_creaz " + operator_data  + " '" + DateUtil.date2String(mCreateDate) + "' ";
            }
        }

        
        // controlla se deve essere fatto un ulteriore filtro per lo stato dell'elemento su 'online'
        if (!(mOnline.equals("")) ){
        	if (CMSUtilities.isIntValue (mOnline))
        		strFilter = strFilter + " and n12_cmd_online = "+mOnline;
        	else
        		strFilter = strFilter + " and n12_cmd_online = '"+escapeSql(mOnline)+"'";
        }
        
        // controlla se deve essere fatto un ulteriore filtro per lo stato dell'elemento su 'toApprove'
        if (!(mToApprove.equals("")) ){
        	// "1" selects contents not yet approved (null approval date), "0" selects approved
        	// ones; any other value adds no condition.
        	if ( "1".equals(mToApprove) ) {
        		strFilter = strFilter + " and d12_cmd_approved is NULL";
        	} else if ( "0".equals(mToApprove) ) {
        		strFilter = strFilter + " and (NOT (d12_cmd_approved is NULL))";	
        	}
        }
        // se il tipo non e' specificato costruisce il filtro con, per ogni tipo. 
        if (mCType <= 0) {
            // The leading 0 keeps the IN list valid when arrCTypes is empty, e.g. "IN (0,3,7)" or
            // just "IN (0)".
            strFilter = strFilter + " and n11_tic_oid IN (0";
            for (int j = 0; j < arrCTypes.size(); j++){
                type = (ContentType)arrCTypes.get(j);
                strFilter = strFilter + "," + String.valueOf(type.getDBIndex());
            }
            strFilter = strFilter + ")";
        }else  {
            strFilter = strFilter + " and n11_tic_oid = "+ String.valueOf(mCType);
        }

        

        
        return strFilter;
    }
    
    /** 
     * Metodo di utilità interna che genera la clausola ORDER BY.
     * 
     * @return ORDER BY clause.
     */         
    public String getFilterOrderBy() {
        return mOrderBy + " " + mOrderDir;
    }

    /** 
     * Metodo di utilità interna che genera la clausola LIMIT per ottenere gli elementi
     * appartenenti alla pagina corrente.
     * 
     * @return LIMIT clause.
     */         
    public String getFilterPage(){
        String strPage="";
        int p = 0;
        int r = 0;
        // If either value is not an integer, r stays 0 and no LIMIT is produced, so all rows are
        // returned.
        if ( CMSUtilities.isIntValue (pag) && CMSUtilities.isIntValue (rxp) ) {
        	p = Integer.parseInt(pag);
        	r = Integer.parseInt(rxp);
        }
        
        if (r != 0){
            // The page is zero-based: page 2 with 20 rows per page gives "limit 40,20".
            strPage = "limit " + p*r + ","+r;
        }
        return strPage;
    }

    /** 
     * @return variabile di tipo int. Relativo al filtro applicato sul tipo.
     */         
    public int getMCType() {
        return mCType;
    }

    /** 
     * Imposta il tipo da utilizzare quando si esegue il filtro.
     * 
     * @param type variabile di tipo int. Contenente il tipo da utilizzare.
     */         
    public void setMCType(int type) {
        mCType = type;
    }

    /** Verifica che l'operatore sia uno degli operatori di confronto previsti. */
    private static boolean isComparisonOperator(String op) {
        return CntWhereCondition.OPERATOR_EQUAL.equals(op)
            || CntWhereCondition.OPERATOR_GREATER_THEN.equals(op)
            || CntWhereCondition.OPERATOR_SMALLER_THEN.equals(op)
            || CntWhereCondition.OPERATOR_GREATER_EQUAL_THEN.equals(op)
            || CntWhereCondition.OPERATOR_SMALLER_EQUAL_THEN.equals(op);
    }

    /** Effettua l'escape di un valore da inserire in un letterale stringa SQL. */
    private static String escapeSql(String value) {
        // Backslashes are doubled first so the backslashes added later are not escaped again;
        // quotes are then doubled. A null value becomes the text "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
