<#-- hone:paging: links to the first, previous, linked, next and last pages of the search -->
<#macro pageLink page text img cls><a class="${prefix}${cls}" href="?hone.condition.currentPage=${page}${size}&amp;hone.web.mvc.history=true"><#if img?has_content><img src="${img}" alt="${text}"><#else>${text}</#if></a></#macro>
<#if phase == "start">
<#assign p = Parameters>
<#assign prefix = p.cssClassPrefix!"">
<#assign size = p.pagedListHolder???then("&hone.condition.volumePerPage=" + p.pagedListHolder.pageSize, "")>
<div class="${prefix}paging" data-search="${p.searchId!}">
<@pageLink page=1 text=(p.firstPageText!) img=(p.firstPageImg!) cls="first"/>
<@pageLink page=(p.currentPage > 1)?then(p.currentPage - 1, 1) text=(p.prevPageText!) img=(p.prevPageImg!) cls="prev"/>
<#if p.lastPage gte p.firstPage>
<#list p.firstPage..p.lastPage as n>
<#if n == p.currentPage><strong class="${prefix}current">${n}</strong><#else><@pageLink page=n text=n img="" cls="page"/></#if>
</#list>
</#if>
<@pageLink page=(p.currentPage < p.pageCount)?then(p.currentPage + 1, p.currentPage) text=(p.nextPageText!) img=(p.nextPageImg!) cls="next"/>
<@pageLink page=(p.pageCount > 0)?then(p.pageCount, 1) text=(p.lastPageText!) img=(p.lastPageImg!) cls="last"/>
</div>
</#if>