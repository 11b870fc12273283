<#-- hone:item: one entry of the enclosing hone:list; without text its body is the label -->
<#assign p = Parameters>
<#if phase == "start">
<#assign display = p.display!"select">
<#assign selected = (p.selected!"")?split(p.separator!",")?seq_contains(p.value!"")>
<#if display == "select"><option value="${p.value!}"<#if selected> selected</#if>><#else><label><input type="${display}" name="${p.id!}" value="${p.value!}"<#if selected> checked</#if>></#if><#if p.text?has_content>${p.text}<#if display == "select"></option><#else></label></#if></#if>
<#elseif p.display??><#if p.display == "select"></option><#else></label></#if></#if>