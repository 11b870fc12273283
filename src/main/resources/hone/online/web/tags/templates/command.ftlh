<#-- hone:command: one command of the enclosing hone:control -->
<#assign p = Parameters>
<#if phase == "start"><input type="hidden" class="hone-command" id="${p.id!}" data-control="${p.controlId!}" data-type="${p.type!}" data-input="${p.input!}" data-output="${p.output?join(",")}"></#if>