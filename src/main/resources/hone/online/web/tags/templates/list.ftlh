<#-- hone:list: a select box, or radio buttons or check boxes, of the codes, the list and the hone:item tags of its body -->
<#assign p = Parameters>
<#assign display = p.display!"select">
<#if phase == "start">
<#if display == "select">
<select id="${p.id!}" name="${p.id!}" class="${p.css!}" title="${p.message!}"<#if p.multiple! == "true"> multiple</#if><#if p.required! == "true"> required</#if>>
<#else>
<span id="${p.id!}" class="${p.css!}" title="${p.message!}">
</#if>
<#else>
<#assign selectedValues = (p.selected!"")?split(p.separator!",")>
<#list (p.codes![]) + (p.list![]) as item>
<#assign key = "" + (item.key!)>
<#if display == "select">
<option value="${key}"<#if selectedValues?seq_contains(key)> selected</#if>>${item.value!}</option>
<#else>
<label><input type="${display}" name="${p.id!}" value="${key}"<#if selectedValues?seq_contains(key)> checked</#if><#if p.required! == "true"> required</#if>>${item.value!}</label><#if p.align! == "vertical"><br></#if>
</#if>
</#list>
<#if display == "select"></select><#else></span></#if>
<#if p.eventTypes??>
<script><#list p.eventTypes as eventType>document.getElementById("${p.id!}").addEventListener("${eventType}", ${p.eventHandlers[eventType?index]});</#list></script>
</#if>
</#if>