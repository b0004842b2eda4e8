<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	it.velreria.mvc.session.Session fwSession = (it.velreria.mvc.session.Session) session.getAttribute(it.velreria.mvc.FwGenericServlet.SESSION);
%><!DOCTYPE html>
<html>
<head><title>jwebber - admin</title></head>
<body>
<h1>jwebber</h1>
<p id="welcome">Welcome, <%= fwSession.getUser().getDenominazione() %>.</p>
<ul id="menu">
<%-- channels, pages, file upload --%>

<%-- users, profiles, policies --%>

<%-- channel types, content types, extension types, templates, contents --%>
<li><a href="<%= request.getContextPath() %>/admin/chantypes">Channel types</a></li>
<li><a href="<%= request.getContextPath() %>/admin/ctypes">Content types</a></li>
<li><a href="<%= request.getContextPath() %>/admin/exttypes">Extension types</a></li>
<li><a href="<%= request.getContextPath() %>/admin/templates">Templates</a></li>
<li><a href="<%= request.getContextPath() %>/admin/contents">Contents</a></li>

<%-- scheduled tasks, site statistics --%>
</ul>
</body>
</html>
