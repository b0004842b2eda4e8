<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.ProfiloUtente" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	ProfiloUtente p = (ProfiloUtente) fod.get("objProfilo");
%><!DOCTYPE html>
<html>
<head><title>jwebber - profile</title></head>
<body>
<h1>Delete the profile <%= p.getIdProfilo() %> (<%= p.getDescr() %>)</h1>
<p><a href="<%= request.getContextPath() %>/admin/profiles">Profiles</a></p>
<form method="post" action="<%= request.getContextPath() %>/admin/profiles">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= p.getIdProfilo() %>">
  <input type="submit" value="Delete">
</form>
</body>
</html>
