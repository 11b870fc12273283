<#-- hone:sort: a link that sorts the search by this column in the next direction -->
<#assign p = Parameters>
<#if phase == "start">
<#assign sorting = "[{\"id\":\"" + (p.id!) + "\",\"direction\":\"" + (p.order!) + "\"}]">
<#assign href = "?hone.dao.order.key=" + sorting?url("UTF-8") + "&hone.web.mvc.history=true">
<a id="${p.id!}" class="hone-sort" data-search="${p.searchId!}" href="${href}">${p.label!}<#else>${p.mark!}</a></#if>