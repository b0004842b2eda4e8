<% String by = "hour", title = "Visits by hour"; %><%@ include file="stats_report.jspf" %>
