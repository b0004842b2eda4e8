<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.common.classes.*" %><%!
	String v(Hashtable fod, String key) { return fod.get(key) == null ? "" : fod.get(key).toString().replace("&", "&amp;").replace("\"", "&quot;"); }
%><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	ContentType type = (ContentType) fod.get("objCType");
	String base = request.getContextPath() + "/admin/contents";
%><!DOCTYPE html>
<html>
<head><title>jwebber - content</title></head>
<body>
<h1><%= "new".equals(fod.get("action")) ? "New content" : "Content " + v(fod, "id") %></h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if (type == null) { %>
<form method="get" action="<%= base %>">
  <input type="hidden" name="action" value="new">
  <label>Type <select name="tic">
<%   for (Object o : (Vector) fod.get("arrCTypes")) { ContentType t = (ContentType) o; %>
    <option value="<%= t.getDBIndex() %>"><%= t.getName() %></option>
<%   } %>
  </select></label>
  <input type="submit" value="Go on">
</form>
<% } else { %>
<form method="post" action="<%= base %>">
  <input type="hidden" name="action" value="<%= v(fod, "action") %>">
  <input type="hidden" name="id" value="<%= v(fod, "id") %>">
  <input type="hidden" name="tic" value="<%= type.getDBIndex() %>">
  <input type="hidden" name="urlback" value="<%= v(fod, "urlback") %>">
  <input type="hidden" name="chkForm" value="1">
  <p>Type: <%= type.getName() %></p>
<%   for (int i = 0; i < type.getAliasListSize(); i++) { CntAlias a = type.getAlias(i); if (a.getTypeIndex() == -1) continue; %>
  <label><%= a.getValue() %> (<%= a.getTypeName() %>) <input type="text" name="item_<%= i %>" value="<%= v(fod, "item_" + i) %>"></label>
<%   } %>
  <label>Description <input type="text" name="descr" value="<%= v(fod, "descr") %>"></label>
  <label>Valid from <input type="text" name="dat_iniz" value="<%= v(fod, "dat_iniz") %>" placeholder="dd/mm/yyyy"></label>
  <label>Valid until <input type="text" name="dat_fine" value="<%= v(fod, "dat_fine") %>" placeholder="dd/mm/yyyy"></label>
  <label><input type="checkbox" name="online" <%= v(fod, "online") %>> Online</label>
  <label><input type="checkbox" name="approved" <%= v(fod, "approved") %>> Approved</label>
  <h2>Profiles that see it</h2>
<%   for (Object p : (Vector) fod.get("profili")) { %>
  <label><input type="checkbox" name="chk_view_<%= p %>" <%= v(fod, "chk_view_" + p) %>> <%= p %></label>
<%   } %>
  <input type="submit" value="Save">
</form>
<% } %>
<p><a href="<%= base %>">Back to the list</a></p>
</body>
</html>
