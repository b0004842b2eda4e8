<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %><%!
	String v(Hashtable fod, String key) { return fod.get(key) == null ? "" : fod.get(key).toString().replace("&", "&amp;").replace("\"", "&quot;"); }
%><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	boolean isNew = "new".equals(fod.get("action"));
%><!DOCTYPE html>
<html>
<head><title>jwebber - channel type</title></head>
<body>
<h1><%= isNew ? "New channel type" : "Channel type " + v(fod, "cha_type") %></h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/chantypes">
  <input type="hidden" name="action" value="<%= v(fod, "action") %>">
  <input type="hidden" name="chkForm" value="1">
  <label>Code (language) <input type="text" name="cha_type" value="<%= v(fod, "cha_type") %>"<%= isNew ? "" : " readonly" %>></label>
  <label>Description <input type="text" name="descr" value="<%= v(fod, "descr") %>"></label>
  <label>Container <input type="text" name="container" value="<%= v(fod, "container") %>"></label>
  <label><input type="checkbox" name="default" <%= v(fod, "default") %>> Default</label>
  <input type="submit" value="Save">
</form>
<p><a href="<%= request.getContextPath() %>/admin/chantypes">Back to the list</a></p>
</body>
</html>
