<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, java.util.List, it.velreria.jwebber.common.classes.ProfiloUtente" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String stato = (String) fod.getOrDefault("stato", "A");
%><!DOCTYPE html>
<html>
<head><title>jwebber - user</title></head>
<body>
<h1>User</h1>
<p><a href="<%= request.getContextPath() %>/admin/users">Users</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="WARNING_MESSAGE"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/users">
  <input type="hidden" name="action" value="<%= fod.get("action") %>">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= fod.getOrDefault("id", "") %>">
  <label>Username <input type="text" name="username" value="<%= fod.getOrDefault("username", "") %>"></label>
  <label>Password <input type="password" name="password"></label>
  <label>Name <input type="text" name="nome" value="<%= fod.getOrDefault("nome", "") %>"></label>
  <label>Surname <input type="text" name="cognome" value="<%= fod.getOrDefault("cognome", "") %>"></label>
  <label>Profile <select name="id_profilo"><option value=""></option>
<% for (Object o : (List) fod.get("profiliObj")) { ProfiloUtente p = (ProfiloUtente) o; %>
    <option value="<%= p.getIdProfilo() %>"<%= p.getIdProfilo().equals(fod.get("id_profilo")) ? " selected" : "" %>><%= p.getDescr() %></option>
<% } %>
  </select></label>
  <label>State <select name="stato">
    <option value="A"<%= "A".equals(stato) ? " selected" : "" %>>Active</option>
    <option value="CP"<%= "CP".equals(stato) ? " selected" : "" %>>Must change the password</option>
  </select></label>
  <label><input type="checkbox" name="can_see_preview" <%= fod.get("can_see_preview") != null ? "checked" : "" %>> Sees the preview</label>
  <input type="submit" value="Save">
</form>
</body>
</html>
