<#-- hone:paging: links to the first, previous, linked, next and last pages of the search -->
<#macro pageLink page text img cls><a class="${prefix}${cls}" href="?hone.condition.currentPage=${page}${size}&amp;hone.web.mvc.history=true"><#if img?has_content><img src="${img}" alt="${text}"><#else>${text}</#if></a></#macro>
<#if phase == "start">
<#assign p = Parameters>
<#assign prefix = p.cssClassPrefix!"">
<#assign size = p.pagedListHolder???then("&hone.condition.volumePerPage=" + p.pagedListHolder.pageSize, "")>
<div class="${prefix}paging" data-search="${p.searchId!}">
<@pageLink 1 p.firstPageText! p.firstPageImg! "first"/>
<@pageLink (p.currentPage > 1)?then(p.currentPage - 1, 1) p.prevPageText! p.prevPageImg! "prev"/>
<#if p.lastPage >= p.firstPage>
<#list p.firstPage..p.lastPage as n>
<#if n == p.currentPage><strong class="${prefix}current">${n}</strong><#else><@pageLink n n "" "page"/></#if>
</#list>
</#if>
<@pageLink (p.currentPage < p.pageCount)?then(p.currentPage + 1, p.currentPage) p.nextPageText! p.nextPageImg! "next"/>
<@pageLink (p.pageCount > 0)?then(p.pageCount, 1) p.lastPageText! p.lastPageImg! "last"/>
</div>
</#if>