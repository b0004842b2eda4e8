<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, net.nutch.searcher.HitDetails" %><%
	// The results of TextSearchPR: totHits, the details and summaries of this page of hits (start, hitsPerPage, hitsPerSite)
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	String query = fod.get("query") == null ? "" : (String) fod.get("query");
	String shown = query.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	int start = fod.get("start") == null ? 0 : Integer.parseInt((String) fod.get("start"));
	int hitsPerPage = fod.get("hitsPerPage") == null ? 10 : Integer.parseInt((String) fod.get("hitsPerPage"));
	String perSite = fod.get("hitsPerSite") == null ? "" : "&hitsPerSite=" + Integer.parseInt((String) fod.get("hitsPerSite"));
	String search = "search?query=" + java.net.URLEncoder.encode(query, "UTF-8") + "&hitsPerPage=" + hitsPerPage;
	String pageLink = search + perSite + "&start=";
%><!DOCTYPE html>
<html>
<head><title>jwebber - search</title></head>
<body>
<form method="get" action="search">
  <input type="text" name="query" value="<%= shown %>"> <input type="submit" value="Search">
</form>
<% if (fod.get("TEXT_SEARCH_ERROR") != null) { %>
<p class="error" id="TEXT_SEARCH_ERROR">Enter the words to search for.</p>
<% } else if (fod.get("totHits") != null) {
	HitDetails[] details = (HitDetails[]) fod.get("details");
	String[] summaries = (String[]) fod.get("summaries");
	long total = Long.parseLong((String) fod.get("totHits")); %>
<p id="totHits"><%= total %> files hold &quot;<%= shown %>&quot;<%= details.length > 0 ? ", " + (start + 1) + " to " + (start + details.length) + " shown" : "" %>.</p>
<ol start="<%= start + 1 %>">
<% for (int i = 0; i < details.length; i++) { %>
  <li><a href="files/<%= details[i].getValue("url") %>"><%= details[i].getValue("title") %></a><p><%= summaries[i] %></p></li>
<% } %>
</ol>
<% if (details.length < Math.min(total - start, hitsPerPage)) { %><p id="held">Hits from the same folder were held back: <a href="<%= search + "&hitsPerSite=0&start=" + start %>">show them all</a>.</p><% } %>
<p id="paging">
<% if (start > 0) { %><a href="<%= pageLink + Math.max(0, start - hitsPerPage) %>">Previous</a><% } %>
<% if (start + hitsPerPage < total) { %><a href="<%= pageLink + (start + hitsPerPage) %>">Next</a><% } %>
</p>
<% } %>
</body>
</html>
