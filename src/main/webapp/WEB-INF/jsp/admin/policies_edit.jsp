<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	boolean isNew = "new".equals(fod.get("action"));
%><!DOCTYPE html>
<html>
<head><title>jwebber - policy</title></head>
<body>
<h1>Policy</h1>
<p><a href="<%= request.getContextPath() %>/admin/policies">Policies</a></p>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="WARNING_MESSAGE"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/policies">
  <input type="hidden" name="action" value="<%= fod.get("action") %>">
  <input type="hidden" name="chkForm" value="1">
  <label>Policy <input type="text" name="id" value="<%= fod.getOrDefault("id", "") %>"<%= isNew ? "" : " readonly" %>></label>
  <label>Description <input type="text" name="descr" value="<%= fod.getOrDefault("descr", "") %>"></label>
  <input type="submit" value="Save">
</form>
</body>
</html>
