<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.common.classes.CntAliasMetadata" %><%!
	String v(Hashtable fod, String key) { return fod.get(key) == null ? "" : fod.get(key).toString().replace("&", "&amp;").replace("\"", "&quot;"); }
%><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	CntAliasMetadata kinds = new CntAliasMetadata();
%><!DOCTYPE html>
<html>
<head><title>jwebber - content type</title></head>
<body>
<h1><%= "new".equals(fod.get("action")) ? "New content type" : "Content type " + v(fod, "name") %></h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/ctypes">
  <input type="hidden" name="action" value="<%= v(fod, "action") %>">
  <input type="hidden" name="id" value="<%= v(fod, "id") %>">
  <input type="hidden" name="chkForm" value="1">
  <label>Name <input type="text" name="name" value="<%= v(fod, "name") %>"></label>
  <label>Description <input type="text" name="descr" value="<%= v(fod, "descr") %>"></label>
  <label><input type="checkbox" name="workflow" <%= v(fod, "workflow") %>> Contents need approval</label>
  <label>Most contents <input type="text" name="max_cnt" value="<%= v(fod, "max_cnt") %>"></label>
  <h2>Fields (the label of each field used)</h2>
<% for (int i = 0; i < kinds.getMaxSize(); i++) { %>
  <p><%= kinds.getName(i) %>:
<%   for (int j = 1; j <= kinds.getMaxCount(i); j++) { String name = "lbl_" + kinds.getSQLColumn(i) + j; %>
    <input type="text" name="<%= name %>" value="<%= v(fod, name) %>" size="10">
<%   } %></p>
<% } %>
  <h2>Profiles that may use it</h2>
<% for (Object p : (Vector) fod.get("profili")) { %>
  <label><input type="checkbox" name="chk_edit_<%= p %>" <%= v(fod, "chk_edit_" + p) %>> <%= p %></label>
<% } %>
  <input type="submit" value="Save">
</form>
<p><a href="<%= request.getContextPath() %>/admin/ctypes">Back to the list</a></p>
</body>
</html>
