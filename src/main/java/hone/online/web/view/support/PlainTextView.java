/*
 * Spring MVC view that writes every value of the model as plain UTF-8 text. Rendering flattens the
 * model recursively. Maps contribute only their values, and lists, sets and arrays contribute
 * their elements in iteration order. Nulls are skipped, and any other object is appended through
 * String.valueOf with no separator. For example, a model whose entries hold [1, 2] and "x", in
 * that order, renders as "12x".
 */
package hone.online.web.view.support;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.view.AbstractView;

public class PlainTextView extends AbstractView
{

    public PlainTextView()
    {
        super();
        setContentType("text/plain;charset=utf-8");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response)
                                                                                                                        throws Exception
    {
        // The whole text is built before the writer is touched, so the headers below are set
        // before any body output.
        StringBuffer buffer = new StringBuffer();
        resolveValueInModel(model, buffer);
        response.setHeader("Cache-Control", "no-cache");
        // Applies the UTF-8 plain-text type set in the constructor.
        response.setContentType(getContentType());
        response.getWriter().print(buffer.toString());
    }

    @SuppressWarnings("unchecked")
    private void resolveValueInModel(Map model, StringBuffer buffer)
    {
        if (model != null)
        {
            Iterator iterator = model.entrySet().iterator();
            while (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry != null)
                {
                    resolveValue(buffer, entry.getValue());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void resolveValueInList(List model, StringBuffer buffer)
    {
        if (model != null)
        {
            Iterator iterator = model.iterator();
            while (iterator.hasNext())
            {
                resolveValue(buffer, iterator.next());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void resolveValueInSet(Set model, StringBuffer buffer)
    {
        // No null check is needed here because resolveValue only dispatches non-null values.
        Iterator iterator = model.iterator();
        while (iterator.hasNext())
            resolveValue(buffer, iterator.next());
    }

    private void resolveValueInArray(Object object, StringBuffer buffer)
    {
        // Reflection lets primitive arrays such as int[] pass through as well, since Array.get
        // boxes each element.
        int len = Array.getLength(object);
        for (int i = 0; i < len; i++)
        {
            Object value = Array.get(object, i);
            resolveValue(buffer, value);
        }
    }

    @SuppressWarnings("unchecked")
    private void resolveValue(StringBuffer buffer, Object value)
    {
        // Null values, whether entries or elements, add nothing to the output.
        if (value != null)
        {
            // A Map is tested first, and only its values are visited, so keys never appear in the
            // text.
            if (value instanceof Map)
            {
                resolveValueInModel((Map) value, buffer);
            }
            else if (value instanceof List)
            {
                resolveValueInList((List) value, buffer);
            }
            else if (value instanceof Set)
            {
                resolveValueInSet((Set) value, buffer);
            }
            else if (value.getClass()
                        .isArray())
            {
                resolveValueInArray(value, buffer);
            }
            else
            {
                buffer.append(String.valueOf(value));
            }
        }
    }
}
