<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.task.DBTask" %><%!
	// the posted value after a refused form, else the task's
	static String v(Hashtable fod, String name, Object stored) {
		Object value = "1".equals(fod.get("chkForm")) ? fod.get(name) : stored;
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
	static String checked(Hashtable fod, String name, boolean stored) {
		return ("1".equals(fod.get("chkForm")) ? fod.get(name) != null : stored) ? " checked" : "";
	}
%><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	DBTask task = (DBTask) fod.get("task");
	boolean isNew = "new".equals(fod.get("action"));
%><!DOCTYPE html>
<html>
<head><title>jwebber - task</title></head>
<body>
<h1><%= isNew ? "New task" : "Task #" + task.getIdTask() %></h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/tasks">
  <input type="hidden" name="action" value="<%= isNew ? "new" : "edit" %>">
  <input type="hidden" name="chkForm" value="1">
  <% if (!isNew) { %><input type="hidden" name="id" value="<%= task.getIdTask() %>"><% } %>
  <p><label>Name <input type="text" name="name" value="<%= v(fod, "name", task.getName()) %>"></label></p>
  <p><label>Class (a subclass of it.velreria.task.WebTimerTask) <input type="text" name="class_name" size="60" value="<%= v(fod, "class_name", task.getClassName()) %>"></label></p>
  <p><label>Parameters (name=value;name2=value2) <input type="text" name="params" size="60" value="<%= v(fod, "params", task.getParamString()) %>"></label></p>
  <p><label><input type="checkbox" name="run_on_startup" value="1"<%= checked(fod, "run_on_startup", task.isRunOnStartup()) %>> Scheduled at the start</label></p>
  <p><label>Delay before the first run (milliseconds) <input type="text" name="delay" value="<%= v(fod, "delay", task.getStartDelay()) %>"></label></p>
  <p><label>Rate (minutes between runs; 0 or negative: once) <input type="text" name="rate" value="<%= v(fod, "rate", task.getRate()) %>"></label></p>
  <p><label><input type="checkbox" name="notify" value="1"<%= checked(fod, "notify", task.isNotify()) %>> Mail a failure</label></p>
  <p><label>To (comma list) <input type="text" name="notify_email" value="<%= v(fod, "notify_email", task.getNotifyEmail()) %>"></label></p>
  <p><label>Subject <input type="text" name="notify_subject" value="<%= v(fod, "notify_subject", task.getNotifySubject()) %>"></label></p>
  <p><label>Message <input type="text" name="notify_message" value="<%= v(fod, "notify_message", task.getNotifyMessage()) %>"></label></p>
  <p><label><input type="checkbox" name="stack_trace" value="1"<%= checked(fod, "stack_trace", task.isStackTrace()) %>> With the stack trace</label></p>
  <input type="submit" value="Save">
</form>
<p><a href="<%= request.getContextPath() %>/admin/tasks">Tasks</a></p>
</body>
</html>
