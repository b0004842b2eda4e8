<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.CMSConstants, it.velreria.jwebber.common.classes.*, it.velreria.jwebber.common.modules.Template_mgr, it.velreria.jwebber.common.modules.Ctype_mgr" %><%!
	static String v(Hashtable fod, String key) { Object o = fod.get(key); return o == null ? "" : o.toString(); }
%><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String url = request.getContextPath() + "/admin/pages";
	String action = v(fod, "action");
	Template template = (Template) fod.get("objTmp");
	Vector items = (Vector) fod.get("arrItems");
	Page pg = (Page) fod.get("objPage");
%><!DOCTYPE html>
<html>
<head><title>jwebber - page</title></head>
<body>
<h1><%= pg == null ? "New page" : "Page " + pg.getDBIndex() %></h1>
<p><a href="<%= url %>">Pages</a> <a href="<%= request.getContextPath() %>/admin/channels">Channels</a></p>
<% if (v(fod, CMSConstants.WARNING_MESSAGE).length() > 0) { %>
<p class="warning" id="WARNING_MESSAGE"><%= v(fod, CMSConstants.WARNING_MESSAGE) %></p>
<% } %>
<% if (!"0".equals(v(fod, "id_preview")) && fod.get("id_preview") != null) { %>
<p id="preview">Preview stored as page <%= v(fod, "id_preview") %>.</p>
<% } %>
<% if (pg != null && pg.getOid_pag_mod() > 0) { %>
<p id="copy">The changes are kept in the working copy <%= pg.getOid_pag_mod() %> until they are accepted.</p>
<% } %>
<form method="post" action="<%= url %>">
  <input type="hidden" name="action" value="<%= action %>">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= v(fod, "id") %>">
  <input type="hidden" name="channel_id" value="<%= v(fod, "channel_id") %>">
  <input type="hidden" name="id_preview" value="<%= fod.get("id_preview") != null ? v(fod, "id_preview") : "0" %>">
  <input type="hidden" name="tmpl_descr" value="<%= v(fod, "tmpl_descr") %>">
  <label>Name <input type="text" name="name" value="<%= v(fod, "name") %>"></label>
  <label>Description <input type="text" name="descr" value="<%= v(fod, "descr") %>"></label>
  <label>Template <select name="tmpl_ref"><option value=""></option>
<% for (Template t : Template_mgr.fn_GetTemplates()) { %>
    <option value="<%= t.getDBIndex() %>"<%= String.valueOf(t.getDBIndex()).equals(v(fod, "tmpl_ref")) ? " selected" : "" %>><%= t.getName() %></option>
<% } %>
  </select></label>
  <input type="submit" name="chkEvent" value="tmplSel">
<% for (int i = 0; items != null && i < items.size(); i++) { TPAlias alias = (TPAlias) items.get(i); %>
  <label><%= alias.getAlias() %> <textarea name="item_<%= i %>"><%= alias.getValue() == null ? "" : alias.getValue() %></textarea></label>
<% } %>
<% for (int i = 0; template != null && i < template.getNumCTypes(); i++) { %>
  <label>Content type <%= i + 1 %> <select name="ctype_id_<%= i %>"><option value=""></option>
<% for (ContentType t : Ctype_mgr.fn_GetContentTypes()) { %>
    <option value="<%= t.getDBIndex() %>"<%= String.valueOf(t.getDBIndex()).equals(v(fod, "ctype_id_" + i)) ? " selected" : "" %>><%= t.getName() %></option>
<% } %>
  </select></label>
<% } %>
  <input type="submit" name="chkEvent" value="preview">
  <input type="submit" value="Save">
</form>
</body>
</html>
