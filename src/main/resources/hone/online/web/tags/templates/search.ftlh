<#-- hone:search: the area around search inputs and hone:key tags -->
<#if phase == "start"><div id="${Parameters.id!}" class="hone-search"><#else></div></#if>