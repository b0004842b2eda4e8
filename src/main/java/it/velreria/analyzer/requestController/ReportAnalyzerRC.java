/*
 * Chooses which report page to show from the posted form data: 0 for the main page, 1 for the
 * period report, 2 for the daily report.
 */
package it.velreria.analyzer.requestController;

import it.velreria.jwebber.CMSConstants;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.exceptions.ProcessingException;
import it.velreria.mvc.session.Session;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

public class ReportAnalyzerRC extends RequestController {

	public int doControl(Hashtable<String, Object> fod, HttpServletResponse response, Session session) throws ProcessingException {		
		final int PAGE_MAIN = 0;
		final int PAGE_REPORT_PERIODO = 1;
		final int PAGE_REPORT_GIORNO  = 2;
		
		// Only an empty string counts as no warning; a missing WARNING_MESSAGE entry also counts
		// as a warning and keeps the main page.
		boolean warning = !"".equals (fod.get (CMSConstants.WARNING_MESSAGE));		
		boolean postBack = "1".equals (fod.get ("postBack"));		
		String reportType = (String) fod.get ("group1");
		String action = (String) fod.get ("action");
		
		// Hashtable rejects null values, so action is defaulted before it is written back.
		action = (action == null) ? "" : action;
		
		fod.put("action", action);
		
		int index = PAGE_MAIN;
				
		if (postBack && !warning) {
			if ("print".equals (action)) {
				if ("periodo".equals (reportType)) 
					index = PAGE_REPORT_PERIODO;
				else if ("giorno".equals (reportType))
					index = PAGE_REPORT_GIORNO;
			}
		} else
			index = PAGE_MAIN;		
		
		return index;
	}
}
