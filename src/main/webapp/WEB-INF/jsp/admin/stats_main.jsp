<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.analyzer.Canali, it.velreria.analyzer.Contenuti, it.velreria.portal.LogAnalyzerProperties" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String contentType = LogAnalyzerProperties.getInstance().get("content.type");
%><!DOCTYPE html>
<html>
<head><title>jwebber - site statistics</title></head>
<body>
<h1>Site statistics</h1>
<% if (!"".equals(fod.get("WARNING_MESSAGE"))) { %><p class="warning" id="warning"><%= fod.get("WARNING_MESSAGE") %></p><% } %>
<% if ("ok".equals(fod.get("USER_CAN_PROCEDE"))) { %>
<form method="post" action="<%= request.getContextPath() %>/admin/stats">
  <input type="hidden" name="postBack" value="1">
  <input type="hidden" name="action" value="print">
  <p><label><input type="radio" name="group1" value="periodo" checked> Visits of the period from</label>
    <input type="text" name="dataDa" size="10"> to <input type="text" name="dataA" size="10"> (dd/mm/yyyy), by day</p>
  <p><label><input type="radio" name="group1" value="giorno"> Visits of the day</label> <input type="text" name="giorno" size="10"> (dd/mm/yyyy), by hour</p>
  <p><label>Channel <select name="channel"><option value="">all</option>
<% for (Canali canale : Canali.getCanali()) { %>    <option value="<%= canale.getCodice() %>"><%= canale.getDescrizione() %><%= canale.isOnLine() ? "" : " (offline)" %></option>
<% } %>  </select></label></p>
  <p><label>Content <select name="content"><option value="">all</option>
<% if (contentType != null) for (Contenuti contenuto : Contenuti.getContenuti(Integer.parseInt(contentType))) { %>    <option value="<%= contenuto.getCodice() %>"><%= contenuto.getDescrizione() %><%= contenuto.isDelete() ? " (deleted)" : contenuto.isOnLine() ? "" : " (offline)" %></option>
<% } %>  </select></label></p>
  <input type="submit" value="Report">
</form>
<% } %>
<p><a href="<%= request.getContextPath() %>/admin">Home</a></p>
</body>
</html>
