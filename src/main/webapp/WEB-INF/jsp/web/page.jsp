<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.*, it.velreria.jwebber.bo.Utente, it.velreria.jwebber.common.classes.*, it.velreria.jwebber.common.modules.*" %><%
	// The template "Pagina" (cms_04_template 1): the values of the page's aliases, then the contents
	// of the content type of each slot of the page, each with its link.
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Utente user = (Utente) ((it.velreria.mvc.session.Session) session.getAttribute(it.velreria.mvc.FwGenericServlet.SESSION)).getUser();
	boolean preview = "true".equals(fod.get("preview"));
	Channel channel = (Channel) request.getAttribute("objChannel");
	Page objPage = (Page) request.getAttribute("objPage");
%><div id="page">
<% for (TPAlias alias : objPage.getAlias()) { %>
<div class="alias" id="alias_<%= alias.getAlias() %>"><%= alias.getValue() %></div>
<% } %>
<ul id="contents">
<% for (String tic : Page_mgr.fn_GetPageTic(objPage.getDBIndex())) if (!"".equals(tic)) {
	for (Object o : Content_mgr.fn_ContentsByTypeOrdered(Integer.parseInt(tic), "", "A", user.getIdProfilo(), 0, null, preview)) { Content cnt = (Content) o; %>
  <li><a href="<%= Content_mgr.getLinkContent(channel, cnt) %><%= preview ? "?preview=true" : "" %>"><%= cnt.getName() %></a> <%= cnt.getDescr() %></li>
<% } } %>
</ul>
</div>
