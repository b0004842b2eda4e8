/*
 * Copies context init parameters of the web application into the fod under the same keys, so later
 * admin steps, such as the upload handler, can read the servlet path, admin root, per-type upload
 * roots and content filter. A parameter missing from the deployment descriptor comes back null,
 * and Hashtable.put rejects null with a NullPointerException, so each one must be configured.
 */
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
 * Copia nel fod i parametri di inizializzazione del contesto per l'amministrazione
 * 
 * @see ProcessRequest
 */
public class CMSInitWebAdmin extends ProcessRequest {

	
	public void doProcess(Hashtable<String, Object> fod) throws ProcessingException {
		
		// The framework stores its servlet instance under this key; the servlet context is reached
		// through it.
		FwGenericServlet servlet = (FwGenericServlet) fod.get("_fw_servletIstance_fw_");
		fod.put(CMSConstants.CMS_SERVLET_WEB, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_SERVLET_WEB));

		fod.put(CMSConstants.CMS_ADMIN_ROOT, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_ADMIN_ROOT));

		fod.put(CMSConstants.CMS_IMAGES_ROOT, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_IMAGES_ROOT));
		
		fod.put(CMSConstants.CMS_ATTACH_ROOT, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_ATTACH_ROOT));
		
		fod.put(CMSConstants.CMS_TMPLT_ROOT, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_TMPLT_ROOT));
		
		fod.put(CMSConstants.CMS_THUMB_ROOT, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.CMS_THUMB_ROOT));
		
		fod.put(CMSConstants.FILTER_CONTENTS, servlet.getServletConfig().getServletContext().getInitParameter(CMSConstants.FILTER_CONTENTS));
		
	}
	
}
