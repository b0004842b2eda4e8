<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Hashtable, it.velreria.jwebber.common.classes.Channel" %><%
	Hashtable fod = (Hashtable) request.getAttribute("fod");
	Channel channel = (Channel) fod.get("objChannel");
	String url = request.getContextPath() + "/admin/channels";
%><!DOCTYPE html>
<html>
<head><title>jwebber - channel</title></head>
<body>
<h1>Delete the channel <%= channel.getName() %>?</h1>
<form method="post" action="<%= url %>">
  <input type="hidden" name="action" value="delete">
  <input type="hidden" name="chkForm" value="1">
  <input type="hidden" name="id" value="<%= channel.getDBIndex() %>">
  <input type="hidden" name="parent_id" value="<%= channel.getParentChannelID() %>">
  <input type="submit" value="Delete">
</form>
<p><a href="<%= url %>?parent_id=<%= channel.getParentChannelID() %>">Back</a></p>
</body>
</html>
