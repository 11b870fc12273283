/*
 * Custom JSP tag that builds the model for a code list such as a drop-down. The start tag
 * evaluates its attributes, loads codes from a ListTagCodeProvider bean when code is set, and
 * publishes id, display, selected and separator as page attributes for nested ItemTag tags. The
 * end tag repeats that work. It also converts list, given as an array, List or Map, into a list of
 * key/value maps, splits the paired event types and handlers, and takes any attribute model stored
 * under hone:attr_model.
 */
package hone.online.web.tags;

import hone.core.HoneException;
import hone.online.web.tags.support.ListTagCodeProvider;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.util.StringUtils;

/**
 * <pre>
 * 화면에서 DropDownList 같은 공통코드값을 조회하기위한 tag library type.
 * 
 * Freemarker에서 사용되는 결과 위치는 다음과 같다. 
 * ${Parameters.id}
 * ${Parameters.display}
 * ${Parameters.codes}
 * ${Parameters.selected}
 * ${Parameters.separator}
 * ${Parameters.align}
 * ${Parameters.required}
 * 
 * </pre>
 * 
 * 
 */
public class ListTag extends TemplateBasedRequestContextAwareTag {

    private String id;
    /**
     * These defaults apply when the page leaves the attribute unset. required is kept as the
     * string false, not a boolean.
     */
    private String display = "select";
    private String code;
    private String css;
    private String eventType;
    private String eventHandler;
    private String align = "horizontal";
    private String selected;
    private String separator = ",";
    private String required = "false";
    private String message;
    /**
     * list may be an array, a List or a Map. Any other non-null type yields an empty converted
     * list in the end tag.
     */
    private Object list;
    /**
     * Names of the entries or bean properties read from each element. They are not used when list
     * is a Map.
     */
    private String listKey;
    private String listValue;
    private String multiple;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCss() {
        return css;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(String eventHandler) {
        this.eventHandler = eventHandler;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getSelected() {
        return selected;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    public String getRequired() {
        return required;
    }

    public void setRequired(String required) {
        this.required = required;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    public Object getList() {
        return list;
    }

    public void setList(Object list) {
        this.list = list;
    }

    public String getListKey() {
        return listKey;
    }

    public void setListKey(String listKey) {
        this.listKey = listKey;
    }

    public String getListValue() {
        return listValue;
    }

    public void setListValue(String listValue) {
        this.listValue = listValue;
    }

    public String getMultiple() {
        return multiple;
    }

    public void setMultiple(String multiple) {
        this.multiple = multiple;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected int doBuildModelForStartTag(Map model) throws Exception {
        evaluateStringAndSetModel(model, "id", this.pageContext);

        // code is tested and passed as the raw field, without the evaluation step applied to the
        // other attributes.
        if (StringUtils.hasText(code)) { // code 값이 존재하면 code값 사용(static)
            ListTagCodeProvider codeProvider = null;

            try {
                // beanOfTypeIncludingAncestors throws when the context and its ancestors hold no
                // ListTagCodeProvider or more than one. Either failure is rethrown as
                // HoneException with the lookup error as its cause.
                codeProvider = BeanFactoryUtils.beanOfTypeIncludingAncestors(this.getRequestContext().getWebApplicationContext(),
                        ListTagCodeProvider.class, true, false);
            } catch (Throwable e) {
                throw new HoneException("ListTagCodeProvider가 등록되지 않았습니다.", e);
            }

            /*
             * ListTagCodeProvider 설정된 경우에는 코드 목록을 조회한다.
             */
            if (codeProvider != null) {
                model.put("codes", codeProvider.getCodeList(code));
                model.put("code", code);
            }
        }
        evaluateStringAndSetModel(model, "display", this.pageContext);
        evaluateStringAndSetModel(model, "css", this.pageContext);
        evaluateStringAndSetModel(model, "eventType", this.pageContext);
        evaluateStringAndSetModel(model, "eventHandler", this.pageContext);
        evaluateStringAndSetModel(model, "align", this.pageContext);
        evaluateStringAndSetModel(model, "selected", this.pageContext);
        evaluateStringAndSetModel(model, "separator", this.pageContext);
        evaluateStringAndSetModel(model, "required", this.pageContext);
        evaluateStringAndSetModel(model, "message", this.pageContext);
        evaluateStringAndSetModel(model, "multiple", this.pageContext);
        // The raw field values are published, not the evaluated model values, and they stay on the
        // page after this tag, since nothing here removes them.
        pageContext.setAttribute("id", this.id);
        pageContext.setAttribute("display", this.display);
        pageContext.setAttribute("selected", this.selected);
        pageContext.setAttribute("separator", this.separator);
        return EVAL_BODY_INCLUDE;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Map populate(Object obj, String listKey, String listValue) {

        // key, value 항목으로 변환
        Map map = new HashMap();
        if (obj instanceof Map) {
            Map m = (Map) obj;
            map.put("key", m.get(listKey));
            map.put("value", m.get(listValue));
        } else if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            map.put("key", entry.getKey());
            map.put("value", entry.getValue());
        } else {
            BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(obj);
            map.put("key", beanWrapper.getPropertyValue(listKey));
            map.put("value", beanWrapper.getPropertyValue(listValue));
        }

        return map;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected int doBuildModelForEndTag(Map model) throws Exception {

        evaluateStringAndSetModel(model, "id", this.pageContext);
        // The end tag repeats the code lookup so that its own model also carries codes and code.
        if (StringUtils.hasText(code)) { // code 값이 존재하면 code값 사용(static)
            ListTagCodeProvider codeProvider = null;

            try {
                codeProvider = BeanFactoryUtils.beanOfTypeIncludingAncestors(this.getRequestContext().getWebApplicationContext(),
                        ListTagCodeProvider.class, true, false);
            } catch (Throwable e) {
                throw new HoneException("ListTagCodeProvider가 등록되지 않았습니다.", e);
            }

            /*
             * ListTagCodeProvider 설정된 경우에는 코드 목록을 조회한다.
             */
            if (codeProvider != null) {
                model.put("codes", codeProvider.getCodeList(code));
                model.put("code", code);
            }
        }
        evaluateStringAndSetModel(model, "display", this.pageContext);
        evaluateStringAndSetModel(model, "css", this.pageContext);
        evaluateStringAndSetModel(model, "eventType", this.pageContext);
        evaluateStringAndSetModel(model, "eventHandler", this.pageContext);
        evaluateStringAndSetModel(model, "align", this.pageContext);
        evaluateStringAndSetModel(model, "selected", this.pageContext);
        evaluateStringAndSetModel(model, "separator", this.pageContext);
        evaluateStringAndSetModel(model, "required", this.pageContext);
        evaluateStringAndSetModel(model, "message", this.pageContext);

        Object obj = this.list;
        // The raw list is stored first because the List and Map branches below read it back from
        // the model. The entry is overwritten with the converted list afterwards.
        model.put("list", obj);
        evaluateStringAndSetModel(model, "listKey", this.pageContext);
        evaluateStringAndSetModel(model, "listValue", this.pageContext);
        evaluateStringAndSetModel(model, "multiple", this.pageContext);

        List list = new ArrayList();

        // List로 변환
        if (obj != null) {
            // The evaluated names are taken from the model, not from the raw fields.
            String listKey = (String) model.get("listKey");
            String listValue = (String) model.get("listValue");

            // Example: an array of two beans gives two key/value maps in array order. An empty
            // array, List or Map gives an empty list.
            if (obj.getClass().isArray()) {
                int length = Array.getLength(obj);
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        list.add(populate(Array.get(obj, i), listKey, listValue));
                    }
                }
            } else if (obj instanceof List) {
                List oList = (List) model.get("list");
                if (oList.size() > 0) {
                    Iterator iter = oList.iterator();
                    while (iter.hasNext()) {
                        list.add(populate(iter.next(), listKey, listValue));
                    }
                }
            } else if (obj instanceof Map) {
                Map oMap = (Map) model.get("list");
                if (oMap.size() > 0) {
                    Set<Map.Entry> entrySet = oMap.entrySet();
                    Iterator iter = entrySet.iterator();
                    while (iter.hasNext()) {
                        // Each Map entry supplies its own key and value, so no names are passed,
                        // and the order follows the Map's iteration order.
                        list.add(populate(iter.next(), null, null));
                    }
                }
            }
        }

        model.put("list", list);

        // event 설정
        if (StringUtils.hasText(eventType) && StringUtils.hasText(eventHandler)) {
            // The raw fields are split. Example: eventType "change,focus" with eventHandler
            // "onChg,onFocus" gives parallel arrays where index 0 pairs change with onChg. Unequal
            // counts throw, and if either field is blank, neither array is set.
            String[] eventTypes = eventType.split(",");
            String[] eventHandlers = eventHandler.split(",");

            if (eventTypes.length != eventHandlers.length)
                throw new HoneException("eventType 개수와 eventHandler 개수가 틀립니다.");

            model.put("eventTypes", eventTypes);
            model.put("eventHandlers", eventHandlers);
        }

        // The attribute model is used once. It is removed after being copied so a later ListTag on
        // the page does not pick it up again.
        Object attrModel = pageContext.getAttribute("hone:attr_model");
        if (attrModel != null) {
            model.put("attrList", attrModel);
            pageContext.removeAttribute("hone:attr_model");
        }
        return EVAL_PAGE;
    }
}
