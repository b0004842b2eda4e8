<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.TPAliasMetadata" %><%!
	String v(Hashtable fod, String key) { return fod.get(key) == null ? "" : fod.get(key).toString().replace("&", "&amp;").replace("\"", "&quot;"); }
%><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	TPAliasMetadata kinds = new TPAliasMetadata();
	int rows = (fod.get("num_als") == null ? 0 : Integer.parseInt((String) fod.get("num_als"))) + 3;
%><!DOCTYPE html>
<html>
<head><title>jwebber - template</title></head>
<body>
<h1><%= "new".equals(fod.get("action")) ? "New template" : "Template " + v(fod, "name") %></h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/templates">
  <input type="hidden" name="action" value="<%= v(fod, "action") %>">
  <input type="hidden" name="id" value="<%= v(fod, "id") %>">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="num_als" value="<%= rows %>">
  <label>Name <input type="text" name="name" value="<%= v(fod, "name") %>"></label>
  <label>Description <input type="text" name="descr" value="<%= v(fod, "descr") %>"></label>
  <label>Type <input type="text" name="type" value="<%= v(fod, "type") %>"></label>
  <label>JSP, as uploaded under <%= application.getInitParameter("CMSTmpltRoot") %> <input type="text" name="path" value="<%= v(fod, "path") %>"></label>
  <label>Thumbnail, as uploaded under <%= application.getInitParameter("CMSThumbRoot") %> <input type="text" name="thumb" value="<%= v(fod, "thumb") %>"></label>
  <label>Content type slots <input type="text" name="num_ctypes" value="<%= v(fod, "num_ctypes") %>"></label>
  <h2>Aliases</h2>
<% for (int i = 0; i < rows; i++) { %>
  <p><input type="hidden" name="als_id_<%= i %>" value="<%= v(fod, "als_id_" + i) %>">
    <input type="text" name="als_name_<%= i %>" value="<%= v(fod, "als_name_" + i) %>">
    <select name="als_type_<%= i %>">
<%   for (int k = 0; k < kinds.getMaxSize(); k++) { String t = String.valueOf(kinds.getType(k)); %>
      <option value="<%= t %>"<%= t.equals(fod.get("als_type_" + i)) ? " selected" : "" %>><%= kinds.getName(kinds.getType(k)) %></option>
<%   } %>
    </select>
    <label><input type="checkbox" name="als_del_<%= i %>"> delete</label></p>
<% } %>
  <input type="submit" value="Save">
</form>
<p><a href="<%= request.getContextPath() %>/admin/templates">Back to the list</a></p>
</body>
</html>
