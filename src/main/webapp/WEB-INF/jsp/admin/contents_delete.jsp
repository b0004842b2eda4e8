<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.Content" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Content c = (Content) fod.get("objCnt");
%><!DOCTYPE html>
<html>
<head><title>jwebber - content</title></head>
<body>
<h1>Delete the content <%= c.getDBIndex() %>?</h1>
<form method="post" action="<%= request.getContextPath() %>/admin/contents">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= c.getDBIndex() %>">
  <input type="submit" value="Delete">
</form>
<p><a href="<%= request.getContextPath() %>/admin/contents">Back to the list</a></p>
</body>
</html>
