<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String type = fod.get("type") == null ? "IMAGES" : (String) fod.get("type");
	String path = fod.get("path") == null ? "" : (String) fod.get("path");
	String name = fod.get("fname") == null || "".equals(fod.get("fname")) ? (String) fod.get("strResultMsg") : (String) fod.get("fname");
%><!DOCTYPE html>
<html>
<head><title>jwebber - upload</title></head>
<body>
<h1>Upload</h1>
<% if ("true".equals(fod.get("bolResultOk"))) { %>
<p class="done" id="bolResultOk">Uploaded <%= fod.get("strResultMsg") %>:
<a href="<%= request.getContextPath() %>/download?path=<%= fod.get("strUploadPath") %><%= name %>"><%= fod.get("strUploadPath") %><%= name %></a></p>
<% } else if (fod.get("strResultMsg") != null && request.getContentType() != null && request.getContentType().startsWith("multipart/")) { %>
<p class="error" id="bolResultOk">The file was not uploaded.</p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/admin/upload" enctype="multipart/form-data">
  <select name="type">
<% for (String t : new String[] { "IMAGES", "ATTACH", "THUMB", "TMPLT" }) { %>
    <option<%= t.equals(type) ? " selected" : "" %>><%= t %></option>
<% } %>
  </select>
  <label>Folder <input type="text" name="path" value="<%= path %>"></label>
  <input type="hidden" name="form" value="<%= fod.get("form") == null ? "" : fod.get("form") %>">
  <input type="hidden" name="ctrl" value="<%= fod.get("ctrl") == null ? "" : fod.get("ctrl") %>">
  <label>Name <input type="text" name="fname"></label>
  <input type="file" name="file">
  <input type="submit" value="Upload">
</form>
</body>
</html>
