<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, java.util.List, it.velreria.jwebber.common.classes.Policy" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	boolean isNew = "new".equals(fod.get("action"));
%><!DOCTYPE html>
<html>
<head><title>jwebber - profile</title></head>
<body>
<h1>Profile</h1>
<p><a href="<%= request.getContextPath() %>/admin/profiles">Profiles</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="WARNING_MESSAGE"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/profiles">
  <input type="hidden" name="action" value="<%= fod.get("action") %>">
  <input type="hidden" name="chkForm" value="1">
  <label>Id <input type="text" name="id" value="<%= fod.getOrDefault("id", "") %>"<%= isNew ? "" : " readonly" %>></label>
  <label>Name <input type="text" name="descr" value="<%= fod.getOrDefault("descr", "") %>"></label>
  <fieldset><legend>Policies</legend>
<% for (Object o : (List) fod.get("policies")) { Policy p = (Policy) o; %>
    <label><input type="checkbox" name="chk_<%= p.getPolicy() %>" <%= fod.get("chk_" + p.getPolicy()) != null ? "checked" : "" %>> <%= p.getPolicy() %> (<%= p.getDescr() %>)</label><br>
<% } %>
  </fieldset>
  <input type="submit" value="Save">
</form>
</body>
</html>
