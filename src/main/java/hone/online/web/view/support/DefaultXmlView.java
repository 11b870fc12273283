/*
 * Renders the whole model as one XML document: a root element named model gets one subtree per
 * model entry, built recursively by addElements, and the result is pretty-printed in the
 * configured encoding to the response. Leaf values become text through convertIfNecessary, which
 * uses a property editor registered in the bean factory for the value's exact class and otherwise
 * falls back to toString. The editor map is read in initApplicationContext, so the view needs its
 * application context set up before it renders.
 */
package hone.online.web.view.support;

import hone.core.util.StringUtils;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.ClassUtils;
import org.springframework.web.servlet.view.AbstractView;

public class DefaultXmlView extends AbstractView {
	public static final String DEFAULT_CONTENT_TYPE = "application/xml";

	public static final String DEFAULT_ENCODING = "UTF-8";

	private String encoding = DEFAULT_ENCODING;

	private Map customEditors;

	public DefaultXmlView() {
		super();

		setContentType(DEFAULT_CONTENT_TYPE);
	}

	/**
	 * @return Returns the encoding.
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * @param encoding
	 *            The encoding to set.
	 */
	public void setEncoding(String encoding) {
		// A blank or null value keeps the current encoding, UTF-8 by default.
		if (StringUtils.hasText(encoding)) {
			this.encoding = encoding;
		}
	}

	@Override
	protected void initApplicationContext(ApplicationContext context) {
		super.initApplicationContext(context);

		DefaultListableBeanFactory bf = (DefaultListableBeanFactory) context.getAutowireCapableBeanFactory();
		// A map from value class to editor class, looked up by convertIfNecessary for each leaf
		// value.
		this.customEditors = bf.getCustomEditors();
	}

	@SuppressWarnings("unchecked")
	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// XML Encoding 지정
		Format format = Format.getPrettyFormat();
		// The same encoding is declared in the XML header and used to write the bytes.
		format.setEncoding(encoding);

		// XML Output 처리기 지정
		XMLOutputter outputter = new XMLOutputter();
		outputter.setFormat(format);

		Document doc = null;

		if (model != null) {
			// 루트 엘리먼트 생성
			Element root = new Element("model");
			doc = new Document(root);

			// Element 추가
			Object entryValue = null;
			Iterator it = model.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();

				entryValue = entry.getValue();

				// The key of each entry, through toString, names its top-level element under the
				// root.
				addElements(root, entry.getKey().toString(), entryValue);
			}
		}

		// Replaces the application/xml type set in the constructor.
		response.setContentType("text/xml");
		outputter.output(doc, response.getOutputStream());
	}

	/**
	 * 현재 지정한 Element에 추가
	 * 
	 * @param element
	 * @param entryName
	 * @param obj
	 * @throws Exception
	 */
	protected void addElements(Element element, String entryName, Object obj) throws Exception {
		// 1. Element 명 생성
		Class objClass = (obj != null ? obj.getClass() : null);

		if (obj == null) {
			// 객체가 NULL 이면 결과를 생성하지 않는다.
			Element child = new Element(entryName);
			child.addContent("");
		} else if (Class.class.isAssignableFrom(objClass)) {
			// Class 유형에 대해서는 별도의 작업을 하지 않는다.
		} else if (obj instanceof Collection) {
			// 2. Collection 인 경우
			Element child = new Element(entryName);
			Collection dataList = (Collection) obj;
			Iterator it = dataList.iterator();
			while (it.hasNext()) {
				Object childObj = it.next();

				// Each item is named after its simple class name through objectName, so a list of
				// Item beans under key items gives an items element holding Item elements.
				addElements(child, objectName(childObj), childObj);
			}
			element.addContent(child);
		} else if (obj instanceof Map) {
			// 3. Map 인 경우
			Element child = new Element(entryName);
			Iterator it = ((Map) obj).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry childObj = (Map.Entry) it.next();

				// Map keys become element names through toString.
				addElements(child, childObj.getKey().toString(), childObj.getValue());
			}

			element.addContent(child);
		} else if (objClass.isArray()) {
			// 4. 배열인 경우
			int len = Array.getLength(obj);
			Object value = null;
			// Arrays get no wrapper: each item becomes a sibling element named entryName directly
			// under the given element, e.g. tags {"a","b"} gives <tags>a</tags><tags>b</tags>.
			for (int i = 0; i < len; i++) {
				value = Array.get(obj, i);

				if (obj != null) {
					Element child = new Element(entryName);
					child.addContent(convertIfNecessary(value));

					element.addContent(child);
				}
			}
		} else if (ClassUtils.isPrimitiveOrWrapper(objClass) || String.class.isAssignableFrom(objClass) || Date.class.isAssignableFrom(objClass)) {
			// 5. Primitive / String / Date 인 경우
			if (obj != null) {
				// Primitives, their wrappers, String and Date values each become a single element
				// holding only text.
				Element child = new Element(entryName);
				child.addContent(convertIfNecessary(obj));

				element.addContent(child);
			}
		} else if (obj instanceof Number) {
			// 7. Number 인 경우
			if (obj != null) {
				// Reached by Number types that are not wrappers, such as BigDecimal.
				Element child = new Element(entryName);
				child.addContent(convertIfNecessary(obj));

				element.addContent(child);
			}
		} else {
			// 6. 객체인 경우
			Element child = new Element(entryName);

			// Any other object is treated as a bean: each property descriptor becomes a child
			// element, and its value is processed recursively. The value of the class property is
			// a Class, which the earlier branch skips.
			BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(obj);
			PropertyDescriptor[] pd = bw.getPropertyDescriptors();

			for (int i = 0; i < pd.length; i++) {
				addElements(child, pd[i].getName(), bw.getPropertyValue(pd[i].getName()));
			}

			element.addContent(child);
		}
	}

	protected String convertIfNecessary(Object value) {
		if (value == null) {
			return "";
		}

		// Editors are matched by exact runtime class. Without a match, toString is used.
		// The bean factory keeps editor classes, so each value gets a new editor.
		Class editorClass = (Class) this.customEditors.get(value.getClass());
		// A new editor instance is created from the registered editor class for each value
		// converted.
		PropertyEditor pe = (editorClass != null) ? (PropertyEditor) BeanUtils.instantiateClass(editorClass) : null;

		String formattedValue = "";
		if (pe != null) {
			pe.setValue(value);
			formattedValue = pe.getAsText();
		} else {
			formattedValue = value.toString();
		}

		return formattedValue;
	}

	private String objectName(Object obj) {
		// Strips the package and any enclosing class names, e.g. a.b.Outer$Item gives Item.
		String name = obj.getClass().getName();
		if (name.indexOf('.') >= 0) {
			name = name.substring(name.lastIndexOf('.') + 1);
		}
		if (name.indexOf("$") >= 0) {
			name = name.substring(name.lastIndexOf("$") + 1);
		}

		return name;
	}
}
