<%--
  The mapping form of a portlet's edit mode. MessageUtils.prepareMappingForm sets its request
  attributes, and MessageUtils.processMappingForm reads the parameters it posts.
--%>
<%@ page import="java.util.Iterator, java.util.Set, java.util.TreeSet" %>
<%@ page import="message.MessageBoxKey, message.MessageCentre" %>
<%@ taglib uri="http://java.sun.com/portlet" prefix="portlet" %>
<%!
    private static String escapeHtml(Object value) {
        return String.valueOf(value).replaceAll("&", "&amp;").replaceAll("<", "&lt;")
            .replaceAll(">", "&gt;").replaceAll("\"", "&quot;").replaceAll("'", "&#39;");
    }
%>
<%
    MessageCentre centre = (MessageCentre)request.getAttribute("messageCentre");
    Set globalBoxKeys = (Set)request.getAttribute("globalBoxKeys");
    Object mapMsg = request.getAttribute("mapMsg");
%>
<p><i>portlet instance id: <%= escapeHtml(request.getAttribute("portletID")) %></i></p>
<% if (mapMsg != null) { %>
<p><b><%= escapeHtml(mapMsg) %></b></p>
<% } %>
<form method="post" action="<portlet:actionURL/>">
<table border="1">
<tr><th>Input</th><th>Source</th></tr>
<%
    int n = 1;
    for (Iterator i = ((Set)request.getAttribute("inputKeys")).iterator(); i.hasNext(); n++) {
        MessageBoxKey key = (MessageBoxKey)i.next();
        MessageBoxKey source = centre.findInputSource(key);
        // The current source is offered even when it is not one of the available boxes
        Set sources = new TreeSet((Set)request.getAttribute("availableSourceKeys"));
        sources.add(source);
%>
<tr>
  <td><%= escapeHtml(key.getName()) %>
    <input type="hidden" name="inputName<%= n %>" value="<%= escapeHtml(key.formString()) %>"/></td>
  <td><select name="inputSource<%= n %>">
<%      for (Iterator s = sources.iterator(); s.hasNext(); ) {
            MessageBoxKey choice = (MessageBoxKey)s.next(); %>
    <option value="<%= escapeHtml(choice.formString()) %>"<%= choice.equals(source) ? " selected" : "" %>><%= escapeHtml(choice) %></option>
<%      } %>
  </select></td>
</tr>
<%  } %>
</table>
<br/>
<table border="1">
<tr><th>Output</th><th>Targets</th><th>New target: name, namespace</th></tr>
<%
    n = 1;
    for (Iterator i = ((Set)request.getAttribute("outputKeys")).iterator(); i.hasNext(); n++) {
        MessageBoxKey key = (MessageBoxKey)i.next();
        Set targets = centre.findOutputTargets(key);
%>
<tr>
  <td><%= escapeHtml(key.getName()) %>
    <input type="hidden" name="outputName<%= n %>" value="<%= escapeHtml(key.formString()) %>"/></td>
  <td><select name="outputTargets<%= n %>" multiple="multiple">
<%      for (Iterator g = globalBoxKeys.iterator(); g.hasNext(); ) {
            MessageBoxKey choice = (MessageBoxKey)g.next(); %>
    <option value="<%= escapeHtml(choice.formString()) %>"<%= targets.contains(choice) ? " selected" : "" %>><%= escapeHtml(choice) %></option>
<%      } %>
  </select></td>
  <td><input type="text" name="newOutputTargetName<%= n %>"/>
    <input type="text" name="newOutputTargetNamespace<%= n %>"/></td>
</tr>
<%  } %>
</table>
<p><input type="submit" value="Update mappings"/></p>
</form>
<p><a href="<portlet:renderURL portletMode="view"/>">Back to view</a></p>
