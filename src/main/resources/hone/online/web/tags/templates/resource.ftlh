<#-- hone:resource: the resource root followed by the value -->
<#if phase == "start">${Parameters.resourceUrl!}${Parameters.value!}</#if>