<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*, it.velreria.jwebber.common.classes.ContentType" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
%><!DOCTYPE html>
<html>
<head><title>jwebber - contents</title></head>
<body>
<h1>Search the contents</h1>
<form method="get" action="<%= request.getContextPath() %>/admin/contents">
  <input type="hidden" name="action" value="search">
  <input type="hidden" name="chkForm" value="1">
  <label>Type <select name="s_tic"><option value="0">any</option>
<% for (Object o : (Vector) fod.get("arrCTypes")) { ContentType t = (ContentType) o; %>
    <option value="<%= t.getDBIndex() %>"><%= t.getName() %></option>
<% } %>
  </select></label>
  <label>Created <select name="s_op"><option>=</option><option>&lt;</option><option>&lt;=</option><option>&gt;</option><option>&gt;=</option></select>
    <input type="text" name="s_dat" placeholder="dd/mm/yyyy"></label>
  <label>Online <select name="s_online"><option value="">any</option><option value="1">yes</option><option value="0">no</option></select></label>
  <label>To approve <select name="s_approve"><option value="">any</option><option value="1">yes</option><option value="0">no</option></select></label>
  <label>Order by <select name="order_by"><option value="d12_cmd_dat_creaz">creation date</option><option value="v11_cnt_testo1">name</option><option value="n11_cnt_oid">id</option></select>
    <select name="order_dir"><option value="ASC">ascending</option><option value="DESC">descending</option></select></label>
  <label>Per page <input type="text" name="rxp" value="<%= fod.get("rxp") %>"></label>
  <input type="submit" value="Search">
</form>
<p><a href="<%= request.getContextPath() %>/admin/contents">Back to the list</a></p>
</body>
</html>
