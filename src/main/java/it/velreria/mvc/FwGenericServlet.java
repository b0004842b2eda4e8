package it.velreria.mvc;

import it.velreria.mvc.businesslogic.InputValidator;
import it.velreria.mvc.businesslogic.ProcessRequest;
import it.velreria.mvc.businesslogic.RequestController;
import it.velreria.mvc.businesslogic.SecurityManager;
import it.velreria.mvc.businesslogic.StandardProcessRequest;
import it.velreria.mvc.businesslogic.StandardRequestController;
import it.velreria.mvc.businesslogic.StandardSecurityManager;
import it.velreria.mvc.businesslogic.StandardViewController;
import it.velreria.mvc.businesslogic.ViewController;
import it.velreria.mvc.exceptions.AppException;
import it.velreria.mvc.exceptions.AuthenticationException;
import it.velreria.mvc.exceptions.AuthorizationException;
import it.velreria.mvc.exceptions.ChangePasswordException;
import it.velreria.mvc.session.Session;
import it.velreria.mvc.session.SessionFactory;
import it.velreria.mvc.session.StandardSessionFactory;
import it.velreria.mvc.utils.GenericServletUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The framework's dispatcher. Each request runs the chain that the servlet's init parameters
 * name (comma lists of class names where more than one is allowed):
 * <ol>
 * <li>the fod: the request parameters, this servlet under "_fw_servletIstance_fw_" and the
 * servlet context under "application";</li>
 * <li>the user's Session, kept in the HttpSession ("session": a Session class, or a
 * SessionFactory; default StandardSessionFactory);</li>
 * <li>the "securityManager" (default StandardSecurityManager): login, whose refusal answers 401,
 * then, for a user who must change the password, changePassword, whose refusal shows
 * "changePasswordView", then checkAuthorization, whose refusal answers 403;</li>
 * <li>the "inputValidator" list;</li>
 * <li>the "requestController" (default StandardRequestController), whose index picks the
 * view;</li>
 * <li>the "processRequest" list (default StandardProcessRequest);</li>
 * <li>the "viewController" of that index (default StandardViewController) gives the path
 * among "view", which the request is forwarded to with the fod in the attribute "fod".</li>
 * </ol>
 * A step that answers the request itself (a redirect) ends the chain. The step classes are
 * built anew for each request.
 */
public class FwGenericServlet extends WebApp {

	private static final long serialVersionUID = 1L;

	/**
	 * fod key of the error that the security managers give the view.
	 */
	public static final String ERROR_MESSAGE = "ERROR_MESSAGE";

	/**
	 * The user's state that asks for a password change.
	 */
	public static final String STATO_CHANGE_PASSWORD = "CP";

	/**
	 * HttpSession attribute of the user's Session, which the views read.
	 */
	public static final String SESSION = "_fw_session_fw_";

	private String securityManager;
	private Class<?> sessionClass;
	private List<String> inputValidators = new ArrayList<String>();
	private String requestController;
	private List<String> processRequests = new ArrayList<String>();
	private List<ViewController> viewControllers = new ArrayList<ViewController>();
	private String changePasswordView;
	private String servletCode;

	@SuppressWarnings("unchecked")
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		try {
			securityManager = parameter(config, "securityManager", StandardSecurityManager.class.getName());
			sessionClass = Class.forName(parameter(config, "session", StandardSessionFactory.class.getName()));
			GenericServletUtils.stringToArray(inputValidators, config.getInitParameter("inputValidator"), true);
			requestController = parameter(config, "requestController", StandardRequestController.class.getName());
			GenericServletUtils.stringToArray(processRequests, config.getInitParameter("processRequest"), StandardProcessRequest.class.getName(), true);
			changePasswordView = config.getInitParameter("changePasswordView");
			servletCode = parameter(config, "servletCode", config.getServletName());

			List<String> views = new ArrayList<String>();
			GenericServletUtils.stringToArray(views, config.getInitParameter("view"), true);
			List<String> controllers = new ArrayList<String>();
			GenericServletUtils.stringToArray(controllers, config.getInitParameter("viewController"), true);
			while (controllers.size() < views.size()) controllers.add(StandardViewController.class.getName());
			viewControllers = GenericServletUtils.stringArrayToObjectArray(controllers);
			for (int i = 0; i < views.size(); i++) viewControllers.get(i).init(views.get(i));

			// The steps are built once here, so that a wrong class name stops the start.
			Class.forName(securityManager).newInstance();
			Class.forName(requestController).newInstance();
			GenericServletUtils.stringArrayToObjectArray(inputValidators);
			GenericServletUtils.stringArrayToObjectArray(processRequests);
		} catch (Exception e) {
			log.fatal("Servlet '" + config.getServletName() + "' not configured", e);
			throw new ServletException("Servlet '" + config.getServletName() + "' not configured: " + e, e);
		}
	}

	private static String parameter(ServletConfig config, String name, String dflt) {
		String value = config.getInitParameter(name);
		// A blank parameter gives "", not the default; only a missing one gets the default.
		return value == null ? dflt : value.trim();
	}

	@SuppressWarnings("unchecked")
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The encoding must be set before the first parameter is read, or the container decodes
		// them with its own default. That is why this comes before the loop below.
		if (request.getCharacterEncoding() == null) request.setCharacterEncoding("UTF-8");

		SecurityManager security;
		List<InputValidator> validators;
		RequestController controller;
		List<ProcessRequest> processes;
		try {
			// Fresh instances for each request let the steps keep request state in fields without
			// sharing it between threads.
			security = (SecurityManager) Class.forName(securityManager).newInstance();
			validators = GenericServletUtils.stringArrayToObjectArray(inputValidators);
			controller = (RequestController) Class.forName(requestController).newInstance();
			processes = GenericServletUtils.stringArrayToObjectArray(processRequests);
		} catch (Exception e) {
			throw new ServletException(e);
		}

		Hashtable<String, Object> fod = new Hashtable<String, Object>();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			// getParameter keeps only the first value of a repeated parameter.
			fod.put(name, request.getParameter(name));
		}
		// These keys are put after the parameters, so a parameter with the same name cannot
		// replace them.
		fod.put("_fw_servletIstance_fw_", this);
		fod.put("application", getServletContext());

		Session userSession = session(request);

		try {
			// A true result, or a response the manager has already written (a redirect), ends the
			// request here.
			if (security.login(request, response, fod, userSession) || response.isCommitted()) return;
		} catch (AuthenticationException e) {
			log.warn("Login to '" + request.getRequestURI() + "' refused: " + e.getMessage());
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, e.getMessage());
			return;
		}

		// This runs only with a StandardSecurityManager and a configured changePasswordView. When
		// changePassword returns normally, the request goes on to the authorization check.
		if (changePasswordView != null && security instanceof StandardSecurityManager && userSession.getUser() != null
				&& STATO_CHANGE_PASSWORD.equals(userSession.getUser().getStato())) {
			try {
				((StandardSecurityManager) security).changePassword(fod, request, userSession);
			} catch (ChangePasswordException e) {
				fod.put(ERROR_MESSAGE, e.getMessage());
				forward(changePasswordView, fod, request, response);
				return;
			}
		}

		try {
			if (security.checkAuthorization(request, response, fod, userSession) || response.isCommitted()) return;
		} catch (AuthorizationException e) {
			log.warn("Request to '" + request.getRequestURI() + "' refused: " + e.getMessage());
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getMessage());
			return;
		}

		// The validators run in the configured order on the same fod, so each one sees what the
		// earlier ones put.
		for (InputValidator validator : validators) validator.doValidate(request, userSession, fod);

		int index = controller.doControl(fod, response, userSession);
		// A controller that redirects ends the request before the processRequest steps run.
		if (response.isCommitted()) return;

		for (ProcessRequest process : processes) {
			process.setSession(userSession);
			process.doProcess(fod);
		}

		// With n views the index must be between 0 and n-1; any other value throws.
		if (index < 0 || index >= viewControllers.size()) throw new AppException("Servlet '" + getServletName() + "' has no view " + index);
		String view = viewControllers.get(index).doControl(fod, response, userSession);
		// A null path means the view controller has answered the request itself.
		if (view == null || response.isCommitted()) return;
		forward(view, fod, request, response);
	}

	/**
	 * The user's Session, created at the first request of the HttpSession.
	 */
	private Session session(HttpServletRequest request) throws AppException {
		HttpSession httpSession = request.getSession(true);
		Session userSession = (Session) httpSession.getAttribute(SESSION);
		if (userSession == null) {
			try {
				// A SessionFactory builds the Session from the request. Any other class must be a
				// Session with a public no-argument constructor.
				if (SessionFactory.class.isAssignableFrom(sessionClass))
					userSession = ((SessionFactory) sessionClass.newInstance()).createSession(request);
				else
					userSession = (Session) sessionClass.newInstance();
			} catch (AppException e) {
				throw e;
			} catch (Exception e) {
				throw new AppException("Session not created", e);
			}
			// The Session is kept under one fixed attribute, so servlets sharing an HttpSession
			// share it, and it keeps the code of the servlet that created it.
			userSession.setServletCode(servletCode);
			httpSession.setAttribute(SESSION, userSession);
		}
		return userSession;
	}

	private void forward(String view, Hashtable<String, Object> fod, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The view reads the fod from this request attribute.
		request.setAttribute("fod", fod);
		getServletContext().getRequestDispatcher(view).forward(request, response);
	}
}
