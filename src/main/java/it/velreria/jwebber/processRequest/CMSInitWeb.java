package it.velreria.jwebber.processRequest;

import it.velreria.jwebber.CMSConstants;
import it.velreria.mvc.FwGenericServlet;
import it.velreria.mvc.businesslogic.ProcessRequest;
import it.velreria.mvc.exceptions.ProcessingException;

import java.util.Hashtable;

/**
 * 
 * Jwebber
 * <p/>
 * Copia nel fod i parametri di inizializzazione del contesto per il sito web
 * 
 * @see ProcessRequest
 */
public class CMSInitWeb extends ProcessRequest {

	
	/**
	 * Copies the servlet and web-root context parameters into the fod under the same keys.
	 * Hashtable rejects null values, so both parameters must be defined or put throws.
	 */
	public void doProcess(Hashtable<String, Object> fod) throws ProcessingException {
		
		FwGenericServlet servlet = (FwGenericServlet) fod.get("_fw_servletIstance_fw_");
		fod.put(CMSConstants.CMS_SERVLET_WEB, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_SERVLET_WEB));

		fod.put(CMSConstants.CMS_WEB_ROOT, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_WEB_ROOT));

	}
	
}
