<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, java.util.List, it.velreria.jwebber.common.classes.ProfiloUtente" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String base = request.getContextPath() + "/admin/profiles";
%><!DOCTYPE html>
<html>
<head><title>jwebber - profiles</title></head>
<body>
<h1>Profiles</h1>
<p><a href="<%= request.getContextPath() %>/admin">Admin home</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="WARNING_MESSAGE"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if ("ok".equals(fod.get("USER_CAN_PROCEDE"))) { %>
<p><a href="<%= base %>?action=new">New profile</a></p>
<table id="profiles">
<tr><th>Id</th><th>Name</th><th></th></tr>
<% for (Object o : (List) fod.get("profiliObj")) { ProfiloUtente p = (ProfiloUtente) o; %>
<tr><td><%= p.getIdProfilo() %></td><td><%= p.getDescr() %></td>
<td><a href="<%= base %>?action=edit&amp;id=<%= p.getIdProfilo() %>">Edit</a> <a href="<%= base %>?action=delete&amp;id=<%= p.getIdProfilo() %>">Delete</a></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
