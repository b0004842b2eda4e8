<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.Policy" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Policy p = (Policy) fod.get("objPolicy");
%><!DOCTYPE html>
<html>
<head><title>jwebber - policy</title></head>
<body>
<h1>Delete the policy <%= p.getPolicy() %> (<%= p.getDescr() %>)</h1>
<p><a href="<%= request.getContextPath() %>/admin/policies">Policies</a></p>
<form method="post" action="<%= request.getContextPath() %>/admin/policies">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= p.getPolicy() %>">
  <input type="submit" value="Delete">
</form>
</body>
</html>
