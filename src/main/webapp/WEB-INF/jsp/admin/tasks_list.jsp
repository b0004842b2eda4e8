<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.task.DBTask, it.velreria.task.WebTimerTask" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	DBTask[] tasks = (DBTask[]) fod.get("tasks");
	Hashtable threads = (Hashtable) fod.get("threads");
	String base = request.getContextPath() + "/admin/tasks";
%><!DOCTYPE html>
<html>
<head><title>jwebber - tasks</title></head>
<body>
<h1>Scheduled tasks</h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<p>Changes take effect at the next start. <a href="<%= base %>?action=new">New task</a></p>
<% if (tasks != null) { %>
<table id="tasks">
<tr><th>#</th><th>Name</th><th>Class</th><th>Rate</th><th>Next run</th><th>State</th><th></th></tr>
<% for (DBTask task : tasks) {
	WebTimerTask thread = (WebTimerTask) threads.get(String.valueOf(task.getIdTask()));
	String state = thread == null ? "not loaded" : (thread.isScheduled() ? "scheduled" : "not scheduled")
			+ (thread.isRunning() ? ", running" : "") + (thread.isRunError() ? ", in error" : ""); %>
<tr id="task<%= task.getIdTask() %>"><td><%= task.getIdTask() %></td><td><%= task.getName() %></td><td><%= task.getClassName() %></td>
<td><%= task.getRate() %></td><td><%= task.getNextRunAt() == null ? "" : task.getNextRunAt() %></td><td class="state"><%= state %></td>
<td><a href="<%= base %>?action=detail&amp;id=<%= task.getIdTask() %>">detail</a> <a href="<%= base %>?action=edit&amp;id=<%= task.getIdTask() %>">edit</a>
<a href="<%= base %>?action=delete&amp;id=<%= task.getIdTask() %>">delete</a></td></tr>
<% } %>
</table>
<% } %>
<p><a href="<%= request.getContextPath() %>/admin">Home</a></p>
</body>
</html>
