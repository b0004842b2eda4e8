package it.velreria.analyzer.inputValidator;

import it.velreria.jwebber.CMSConstants;
import it.velreria.jwebber.DateUtil;
import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businessobject.User;
import it.velreria.mvc.exceptions.InputValidatorException;
import it.velreria.mvc.session.Session;
import it.velreria.portal.Bundle;
import it.velreria.portal.Parameters;

import java.util.Date;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Checks the form of the site statistics for ReportAnalyzerRC: a period report (group1
 * "periodo") needs the dates dataDa and dataA, a day report ("giorno") the date giorno, in the
 * format standard.date.format. For a good form it puts the first and last day of the report in
 * "from" and "to" (yyyy-MM-dd) and an empty WARNING_MESSAGE.
 */
public class ReportAnalyzerIV extends InputValidator
{
	/**
	 * Permission comes first. A user without the statistics policy gets "ko" and the authorization
	 * message, and the form fields are never read.
	 */
	@Override
	public void doValidate(HttpServletRequest request, Session session, Hashtable<String, Object> fod) throws InputValidatorException
	{
		try
		{
			User utente=session.getUser();
			ResourceBundle bundle=Bundle.getInstance().getBundle(utente);
			String strWarning="";

			if(!utente.hasPolicy(CMSConstants.POLICY_ADMIN_SITE_STATISTICS))
			{
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ko");
				strWarning=bundle.getString("msgAuthorizationErrorOperation");
			}
			else
			{
				fod.put(CMSConstants.USER_CAN_PROCEDE, "ok");
				// Dates are checked only on a postback whose action is "print". Any other request
				// gets just "ok" and an empty warning.
				if("1".equals(fod.get("postBack")) && "print".equals(fod.get("action")))
				{
					String reportType=(String)fod.get("group1");
					Date from=null;
					Date to=null;
					if("periodo".equals(reportType))
					{
						from=date((String)fod.get("dataDa"));
						to=date((String)fod.get("dataA"));
					}
					else if("giorno".equals(reportType))
					{
						from=date((String)fod.get("giorno"));
						// A day report covers a single day, so from and to are the same date and
						// the order check always passes.
						to=from;
					}
					// A missing or unknown group1 leaves both dates null. This test runs first so
					// that case gets the report-type message, not the date one.
					if(!"periodo".equals(reportType) && !"giorno".equals(reportType))
						strWarning=bundle.getString("msgMFReportType");//"Scegliere il report del periodo o del giorno."
					else if(from==null || to==null || from.after(to))
						strWarning=bundle.getString("msgWRNReportDate");//"Le date devono essere nel formato gg/mm/aaaa, la prima non dopo la seconda."
					else
					{
						fod.put("from", DateUtil.date2String(from, "yyyy-MM-dd"));
						fod.put("to", DateUtil.date2String(to, "yyyy-MM-dd"));
					}
				}
			}
			// The warning is always written, "" included, so a message from an earlier pass never
			// stays in fod.
			fod.put(CMSConstants.WARNING_MESSAGE, strWarning);
		}
		catch (Exception e)
		{
			// Any failure, including a missing bundle key, leaves as InputValidatorException with
			// an empty message and the cause attached.
			throw new InputValidatorException("", e);
		}
	}

	/**
	 * The date written in the standard format, or null for a text that is not one (31/02 too).
	 */
	private Date date(String value)
	{
		// dd/MM/yyyy applies when the parameter does not give a format.
		String format=parameters.get(Parameters.DATE_FORMAT, "dd/MM/yyyy");
		Date date=DateUtil.string2Date(value, format);
		// Only a text equal to its own reformatting passes. A day or month written with one digit
		// fails, since the format writes it back with two.
		return DateUtil.date2String(date, format).equals(value)?date:null;
	}
}
