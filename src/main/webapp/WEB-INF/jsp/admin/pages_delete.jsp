<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.Page" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Page pg = (Page) fod.get("objPage");
	String url = request.getContextPath() + "/admin/pages";
%><!DOCTYPE html>
<html>
<head><title>jwebber - page</title></head>
<body>
<h1>Delete the page <%= pg.getName() %>?</h1>
<form method="post" action="<%= url %>">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= pg.getDBIndex() %>">
  <input type="submit" value="Delete">
</form>
<p><a href="<%= url %>?id=<%= pg.getDBIndex() %>">Back</a></p>
</body>
</html>
