<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.CMSConstants, it.velreria.jwebber.common.classes.*, it.velreria.jwebber.common.modules.*" %><%!
	static String v(Hashtable fod, String key) { Object o = fod.get(key); return o == null ? "" : o.toString(); }
	static String checked(Hashtable fod, String key) { return fod.get(key) != null ? " checked" : ""; }
%><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String url = request.getContextPath() + "/admin/channels";
	boolean isNew = "new".equals(fod.get("action"));
	Channel stored = isNew ? null : Channel_mgr.fn_GetChannel(Integer.parseInt(v(fod, "id")));
	String parentId = fod.get("parent_id") != null ? v(fod, "parent_id") : "0";
	String link = v(fod, "link");
	if ("checked".equals(link)) link = v(fod, "redir_book").length() > 0 ? "2" : "1";
	if (link.length() == 0) link = "0";
%><!DOCTYPE html>
<html>
<head><title>jwebber - channel</title></head>
<body>
<h1><%= isNew ? "New channel" : "Channel " + v(fod, "id") %></h1>
<p><a href="<%= url %>?parent_id=<%= parentId %>">Channels</a></p>
<% if (v(fod, CMSConstants.WARNING_MESSAGE).length() > 0) { %>
<p class="warning" id="WARNING_MESSAGE"><%= v(fod, CMSConstants.WARNING_MESSAGE) %></p>
<% } %>
<form method="post" action="<%= url %>">
  <input type="hidden" name="action" value="<%= isNew ? "new" : "edit" %>">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="parent_id" value="<%= parentId %>">
<% if (!isNew) { %>
  <input type="hidden" name="id" value="<%= v(fod, "id") %>">
  <input type="hidden" name="cha_level" value="<%= fod.get("cha_level") != null ? v(fod, "cha_level") : String.valueOf(stored.getChaLevel()) %>">
<% } %>
  <label>Name <input type="text" name="name" value="<%= v(fod, "name") %>"></label>
  <label>Title <input type="text" name="descr" value="<%= v(fod, "descr") %>"></label>
  <label>Bookmark <input type="text" name="bookmark" value="<%= v(fod, "bookmark") %>"></label>
  <label>Order <input type="text" name="order" value="<%= v(fod, "order") %>"></label>
  <label>Type <select name="cha_type"><option value="0">-</option>
<% for (Object o : ChanType_mgr.fn_GetChannelTypesAll()) { ChannelType t = (ChannelType) o; %>
    <option value="<%= t.getChaType() %>"<%= t.getChaType().equals(v(fod, "cha_type")) ? " selected" : "" %>><%= t.getChaTypeDescr() %></option>
<% } %>
  </select></label>
  <label>Position <select name="cha_pos"><option value="0">-</option>
<% for (Object o : Channel_mgr.fn_GetChannelPositions()) { ChannelPosition p = (ChannelPosition) o; %>
    <option value="<%= p.getPos_code() %>"<%= p.getPos_code().equals(v(fod, "cha_pos")) ? " selected" : "" %>><%= p.getPos_descr() %></option>
<% } %>
  </select></label>
  <label><input type="checkbox" name="online_preview"<%= checked(fod, "online_preview") %>> online in preview</label>
  <label><input type="checkbox" name="online_produz"<%= checked(fod, "online_produz") %>> online in production</label>
  <label><input type="checkbox" name="root"<%= checked(fod, "root") %>> home</label>
  <label><input type="checkbox" name="https"<%= checked(fod, "https") %>> https</label>
  <label><input type="checkbox" name="notinmap"<%= checked(fod, "notinmap") %>> not in the map</label>
  <label>Keywords <input type="text" name="keywords" value="<%= v(fod, "keywords") %>"></label>
  <label>Keywords description <input type="text" name="key_desc" value="<%= v(fod, "key_desc") %>"></label>
<% if (!isNew) { String pageId = fod.get("page_id") != null ? v(fod, "page_id") : String.valueOf(stored.getPageID()); %>
  <label>Page <input type="text" name="page_id" value="<%= pageId %>"></label>
<% if ("0".equals(pageId)) { %><a href="<%= request.getContextPath() %>/admin/pages?action=createintochannel&amp;channel_id=<%= v(fod, "id") %>">new page</a><% } %>
  <label><input type="radio" name="link" value="0"<%= "0".equals(link) ? " checked" : "" %>> page</label>
  <label><input type="radio" name="link" value="1"<%= "1".equals(link) ? " checked" : "" %>> link</label>
  <label>Address <input type="text" name="cha_link" value="<%= v(fod, "cha_link") %>"></label>
  <label><input type="radio" name="link" value="2"<%= "2".equals(link) ? " checked" : "" %>> redirect to the bookmark</label>
  <input type="text" name="redir_book" value="<%= v(fod, "redir_book") %>">
<% } %>
  <table id="profiles">
  <tr><th>Profile</th><th>View</th><th>Edit</th></tr>
<% for (Object o : (Vector) fod.get("profiliObj")) { ProfiloUtente p = (ProfiloUtente) o; %>
  <tr><td><%= p.getDescr() %></td>
  <td><input type="checkbox" name="chk_view_<%= p.getIdProfilo() %>"<%= checked(fod, "chk_view_" + p.getIdProfilo()) %>></td>
  <td><input type="checkbox" name="chk_edit_<%= p.getIdProfilo() %>"<%= checked(fod, "chk_edit_" + p.getIdProfilo()) %>></td></tr>
<% } %>
  </table>
  <input type="submit" value="Save">
</form>
</body>
</html>
