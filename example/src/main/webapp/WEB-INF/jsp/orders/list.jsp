<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="hone" uri="http://hone/online/tags" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Orders</title></head>
<body>
<h1>Orders</h1>
<p>Also as <a href="<hone:resource value="/orders/list.xml"/>">XML</a>,
<a href="<hone:resource value="/orders/list.json"/>">JSON</a>,
<a href="<hone:resource value="/orders/csv.do"/>">CSV</a> and
<a href="<hone:resource value="/orders/excel.do"/>">Excel</a>.</p>

<form id="searchForm" method="post" action="<hone:resource value="/orders/list.do"/>">
<input type="hidden" name="hone.web.bind.condition">
<hone:search id="orderSearch">
	City <hone:key id="city"><hone:list id="city" code="CITY"><hone:item value="" text="(any)"/></hone:list></hone:key>
	Item <hone:key id="item"><hone:list id="item" list="${itemNames}"><hone:item value="">(any)</hone:item></hone:list></hone:key>
</hone:search>
<hone:control id="find" command="search" searchId="orderSearch" tableId="orderTable" url="list.do">
	<hone:command id="load" type="select" input="orderSearch" output="orderTable"/>Search
</hone:control>
</form>

<table id="orderTable" border="1">
<tr><th><hone:sort id="id" label="No" searchId="orderSearch"/></th><th><hone:sort id="item" label="Item" searchId="orderSearch"/></th>
<th><hone:sort id="city" label="City" searchId="orderSearch"/></th><th><hone:sort id="qty" label="Qty" searchId="orderSearch"/></th></tr>
<% if (request.getAttribute("orders") != null) { for (Object row : ((hone.online.web.HonePagedListHolder) request.getAttribute("orders")).getPageList()) { hone.example.Order order = (hone.example.Order) row; %>
<tr><td><%= order.getId() %></td><td><%= order.getItem() %></td><td><%= order.getCity() %></td><td><%= order.getQty() %></td></tr>
<% } } %>
</table>
<hone:paging pagedListHolder="${orders}" searchId="orderSearch" pageLinkSize="5"/>

<script>
// sends the values of the search's hone:key inputs as the JSON that the binder reads
document.getElementById("find").onclick = function () {
	var conditions = [];
	document.querySelectorAll(".hone-key[data-search=orderSearch]").forEach(function (key) {
		conditions.push({ key: key.getAttribute("data-key"), value: key.querySelector("select").value });
	});
	var form = document.getElementById("searchForm");
	form.elements["hone.web.bind.condition"].value = JSON.stringify(conditions);
	form.submit();
};
</script>
</body>
</html>
