<%@ include file="tasks_edit.jsp" %>
