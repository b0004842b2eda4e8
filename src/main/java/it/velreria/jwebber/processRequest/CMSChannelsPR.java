package it.velreria.jwebber.processRequest;

import it.velreria.jwebber.CMSUtilities;
import it.velreria.mvc.businesslogic.ProcessRequest;
import it.velreria.mvc.exceptions.ProcessingException;

import java.util.Hashtable;

/**
 * <p/>
 * In base ai parametri ricevuti imposta una o più variabili da utilizzare
 * nell'interfaccia utente.
 * <p/>
 * 
 *
 */
public class CMSChannelsPR extends ProcessRequest {

    public CMSChannelsPR() {
    }

    public void doProcess(Hashtable<String, Object> fod) throws ProcessingException {
        String op = (String) fod.get("action");
        // A missing action becomes the empty string, so later steps reading "action" from the fod
        // never get null.
        if (op == null) {
            op = "";
        }
        fod.put("action", op);
        String intId = (String) fod.get("parent_id");
        // parent_id falls back to "0" when isIntValue rejects it; the value stays local and is not
        // written to the fod.
        if (!CMSUtilities.isIntValue(intId)) {
            intId = "0";
        }
        
    }
}
