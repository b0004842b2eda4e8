<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.task.DBTask, it.velreria.task.DBTaskLog" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	DBTask task = (DBTask) fod.get("task");
	DBTaskLog[] log = (DBTaskLog[]) fod.get("log");
%><!DOCTYPE html>
<html>
<head><title>jwebber - task</title></head>
<body>
<h1>Task #<%= task.getIdTask() %> <%= task.getName() %></h1>
<p>Class <%= task.getClassName() %>, parameters <%= task.getParamString() %>; <%= task.isRunOnStartup() ? "scheduled at the start" : "not scheduled" %>,
first run after <%= task.getStartDelay() %> ms, rate <%= task.getRate() %> minutes; next run <%= task.getNextRunAt() == null ? "none" : task.getNextRunAt() %>.</p>
<p>A failure is <%= task.isNotify() ? "mailed to " + task.getNotifyEmail() : "not mailed" %>.</p>
<table id="log">
<tr><th>Date</th><th>Step</th><th>Run</th></tr>
<% for (DBTaskLog step : log) { %>
<tr><td><%= step.getDate() %></td><td><%= step.getAction() %></td><td><%= step.getHashcode() %></td></tr>
<% } %>
</table>
<p><a href="<%= request.getContextPath() %>/admin/tasks">Tasks</a></p>
</body>
</html>
