<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.Template" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Template t = (Template) fod.get("objTemplate");
%><!DOCTYPE html>
<html>
<head><title>jwebber - template</title></head>
<body>
<h1>Delete the template <%= t.getName() %>?</h1>
<form method="post" action="<%= request.getContextPath() %>/admin/templates">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= t.getDBIndex() %>">
  <input type="submit" value="Delete">
</form>
<p><a href="<%= request.getContextPath() %>/admin/templates">Back to the list</a></p>
</body>
</html>
