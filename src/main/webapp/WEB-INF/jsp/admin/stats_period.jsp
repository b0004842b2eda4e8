<% String by = "day", title = "Visits by day"; %><%@ include file="stats_report.jspf" %>
