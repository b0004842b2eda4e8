<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.task.DBTask" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	DBTask task = (DBTask) fod.get("task");
%><!DOCTYPE html>
<html>
<head><title>jwebber - task</title></head>
<body>
<h1>Delete a task</h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/tasks">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= task.getIdTask() %>">
  <p>Delete the task #<%= task.getIdTask() %> <%= task.getName() %> (<%= task.getClassName() %>) and its log?</p>
  <input type="submit" value="Delete">
</form>
<p><a href="<%= request.getContextPath() %>/admin/tasks">Tasks</a></p>
</body>
</html>
