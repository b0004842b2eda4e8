<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.ContentType" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	ContentType t = (ContentType) fod.get("objCType");
%><!DOCTYPE html>
<html>
<head><title>jwebber - content type</title></head>
<body>
<h1>Delete the content type <%= t.getName() %>?</h1>
<form method="post" action="<%= request.getContextPath() %>/admin/ctypes">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= t.getDBIndex() %>">
  <input type="submit" value="Delete">
</form>
<p><a href="<%= request.getContextPath() %>/admin/ctypes">Back to the list</a></p>
</body>
</html>
