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
<li><a href="<%= request.getContextPath() %>/admin/channels">Channels</a></li>
<li><a href="<%= request.getContextPath() %>/admin/pages">Pages</a></li>
<li><a href="<%= request.getContextPath() %>/admin/upload">Upload</a></li>

<%-- users, profiles, policies --%>
<li><a href="<%= request.getContextPath() %>/admin/users">Users</a></li>
<li><a href="<%= request.getContextPath() %>/admin/profiles">Profiles</a></li>
<li><a href="<%= request.getContextPath() %>/admin/policies">Policies</a></li>

<%-- channel types, content types, extension types, templates, contents --%>
<li><a href="<%= request.getContextPath() %>/admin/chantypes">Channel types</a></li>
<li><a href="<%= request.getContextPath() %>/admin/ctypes">Content types</a></li>
<li><a href="<%= request.getContextPath() %>/admin/exttypes">Extension types</a></li>
<li><a href="<%= request.getContextPath() %>/admin/templates">Templates</a></li>
<li><a href="<%= request.getContextPath() %>/admin/contents">Contents</a></li>

<%-- scheduled tasks, site statistics --%>
<li><a href="<%= request.getContextPath() %>/admin/tasks">Scheduled tasks</a></li>
<li><a href="<%= request.getContextPath() %>/admin/stats">Site statistics</a></li>
</ul>
</body>
</html>
