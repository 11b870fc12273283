/*
 * Serves the example's order pages from a fixed in-memory list of 25 orders. getHandler and
 * getExceptionHandler pick public methods by name through reflection, and getDataBinder gives a
 * binder for a command such as Order. list, csv and excel all go through the private search, which
 * filters by equality on bean properties and then sorts. store and download move files between
 * tempUploadDir and storeDir, so both setters must have run before those requests.
 */
package hone.example;

import hone.core.jdbc.search.SearchParameters;
import hone.core.jdbc.search.Sorting;
import hone.core.util.record.MapRecord;
import hone.core.util.record.Record;
import hone.core.util.record.RecordSet;
import hone.online.web.HonePagedListHolder;
import hone.online.web.client.ClientInfo;
import hone.online.web.client.ResponseType;
import hone.online.web.client.support.WebBrowserClientDetector;
import hone.online.web.multipart.FileDelegator;
import hone.online.web.multipart.UploadedFileItem;
import hone.online.web.multipart.support.BaseFileProvider;
import hone.online.web.multipart.support.HoneFileDelegator;
import hone.online.web.multipart.support.swf.SWFUploadUtil;
import hone.online.web.mvc.HoneController;
import hone.online.web.view.support.TemplateExcelViewModel;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * The example's HoneController: /orders/NAME.do calls the handler method NAME.
 */
public class OrdersController implements HoneController {

	static final String[] ITEMS = { "pen", "cup", "book", "lamp" };

	static final String[] CITIES = { "Seoul", "Busan", "Incheon" };

	private static final List<Order> ORDERS = new ArrayList<Order>();

	static {
		// Order i gets ITEMS[i % 4] and CITIES[i % 3], so order 1 is a cup in Busan with qty 2 and
		// order 4 is a pen in Busan with qty 8.
		for (int i = 1; i <= 25; i++) {
			ORDERS.add(new Order(i, ITEMS[i % ITEMS.length], CITIES[i % CITIES.length], i * 2));
		}
	}

	/**
	 * Only these names resolve to handlers, so public methods such as the setters or getHandler
	 * cannot be reached by URL; a new handler method must also be listed here.
	 */
	private static final List<String> HANDLERS = Arrays.asList("list", "csv", "excel", "text", "save", "store", "download");

	private String storeDir;

	private String tempUploadDir;

	public void setStoreDir(String storeDir) {
		this.storeDir = storeDir;
	}

	public void setTempUploadDir(String tempUploadDir) {
		this.tempUploadDir = tempUploadDir;
		// Creates the folder and any missing parents when the property is set; the result of
		// mkdirs is not checked, so an existing folder is fine.
		new File(tempUploadDir).mkdirs();
	}

	public Method getHandler(String methodName) throws NoSuchRequestHandlingMethodException {
		if (HANDLERS.contains(methodName)) {
			// The first public method of that name in getMethods order is returned, so handler
			// names should not be overloaded.
			for (Method method : getClass().getMethods()) {
				if (method.getName().equals(methodName)) {
					return method;
				}
			}
		}
		// Reached both for names outside HANDLERS and for listed names that have no public method.
		throw new NoSuchRequestHandlingMethodException(methodName, getClass());
	}

	public Method getExceptionHandler(Throwable ex) {
		for (Method method : getClass().getMethods()) {
			// Matches a handleError whose first parameter type accepts the exception, so an
			// IOException or a subclass such as FileNotFoundException reaches handleError, while
			// any other exception gets null.
			if (method.getName().equals("handleError") && method.getParameterTypes()[0].isInstance(ex)) {
				return method;
			}
		}
		return null;
	}

	public ServletRequestDataBinder getDataBinder(HttpServletRequest request, Object command) {
		// A fresh binder for each call with Spring's default conversion only, which turns request
		// strings such as "3" into Order's int fields.
		return new ServletRequestDataBinder(command);
	}

	/**
	 * One page of the orders that match the conditions: XML or JSON by the URL's extension, else
	 * the model of the JSP page that the URL names.
	 */
	public Object list(SearchParameters parameters, ClientInfo info) {
		List<Order> found = search(parameters);
		// Pages start at 1, and page 0 or below is treated as page 1. With 25 matches, 10 per page
		// and page 3, from is 20 and the view holds orders 20 to 24; a page past the end gives an
		// empty list.
		int from = Math.min(Math.max(parameters.getCurrentPage() - 1, 0) * parameters.getVolumePerPage(), found.size());
		List<Order> page = found.subList(from, Math.min(from + parameters.getVolumePerPage(), found.size()));
		ResponseType type = info.getResponseType();
		// ResponseType has no equals, so the detector's shared constants are compared by identity.
		if (type == WebBrowserClientDetector.XML_RESPONSE || type == WebBrowserClientDetector.JSON_RESPONSE) {
			ModelAndView mav = new ModelAndView(type.getViewName(), "orders", page);
			// total is the count of all matches, not of this page, so a client can page.
			return mav.addObject("total", found.size());
		}
		// The TreeMap keeps the keys sorted (book, cup, lamp, pen), each with a plural label such
		// as "pens".
		Map<String, String> itemNames = new TreeMap<String, String>();
		for (String item : ITEMS) {
			itemNames.put(item, item + "s");
		}
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("orders", new HonePagedListHolder(page, found.size(), parameters));
		model.put("itemNames", itemNames);
		return model;
	}

	public ModelAndView csv(SearchParameters parameters) {
		// CSV gets every match, unpaged.
		return new ModelAndView("defaultCsvView", "orders", search(parameters));
	}

	public ModelAndView excel(SearchParameters parameters) {
		// Each order is copied into a MapRecord under the keys id, item, city and qty for the
		// template; like CSV, all matches are included.
		RecordSet rows = new RecordSet();
		for (Order order : search(parameters)) {
			MapRecord row = new MapRecord();
			row.put("id", order.getId());
			row.put("item", order.getItem());
			row.put("city", order.getCity());
			row.put("qty", order.getQty());
			rows.add(row);
		}
		TemplateExcelViewModel excel = new TemplateExcelViewModel();
		excel.setFilename("orders");
		excel.getDataModel().put("orders", rows);
		return new ModelAndView("orders-report", "excelTemplateModel", excel);
	}

	public ModelAndView text(Record record) {
		// Without a name parameter the text is "Hello, guest!".
		return new ModelAndView("plainTextView", "greeting", "Hello, " + record.getString("name", "guest") + "!");
	}

	public ModelAndView save(Order order) {
		// Only echoes the bound order back as JSON; ORDERS is not changed. Qty 3, item pen and
		// city Seoul give "saved 3 x pen for Seoul".
		ModelAndView mav = new ModelAndView("hone.web.view.JsonView", "order", order);
		return mav.addObject("message", "saved " + order.getQty() + " x " + order.getItem() + " for " + order.getCity());
	}

	/**
	 * Stores the files that /upload.do kept, as described by its answers.
	 */
	public ModelAndView store(HttpServletRequest request) throws Exception {
		// The delegator takes the kept file descriptions parsed from the request and the temporary
		// folder, and it targets storeDir.
		FileDelegator delegator = new HoneFileDelegator(storeDir, SWFUploadUtil.parseMultipartFileInfo(request, tempUploadDir));
		List<Map<String, Object>> stored = new ArrayList<Map<String, Object>>();
		try {
			// All files are transferred before commit; an IOException anywhere in the loop rolls
			// the transfer back and is rethrown, so handleError answers with status 400.
			for (UploadedFileItem item : delegator.transfer()) {
				Map<String, Object> file = new HashMap<String, Object>();
				file.put("originalFileName", item.getOriginalFileName());
				// The last folder name plus the file name, so a file stored as .../abc/x.txt is
				// reported as "abc/x.txt".
				file.put("storeFileName", item.getFile().getParentFile().getName() + "/" + item.getFile().getName());
				file.put("size", item.getSize());
				stored.add(file);
			}
			delegator.commit();
		} catch (IOException e) {
			delegator.rollback();
			throw e;
		}
		return new ModelAndView("hone.web.view.JsonView", "files", stored);
	}

	public void download(HttpServletRequest request, HttpServletResponse response) throws IOException {
		BaseFileProvider provider = new BaseFileProvider();
		provider.setBaseDir(storeDir);
		UploadedFileItem item = provider.getFileItem(request);
		// read before the response is written, so that a missing file still gets the error view
		byte[] content = FileUtils.readFileToByteArray(item.getFile());
		response.setContentType(item.getContentType());
		// Uses the RFC 5987 filename* form. URLEncoder writes spaces as "+", which is turned into
		// %20, so "my file.txt" becomes my%20file.txt.
		response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
				+ URLEncoder.encode(item.getOriginalFileName(), "UTF-8").replace("+", "%20"));
		response.getOutputStream().write(content);
	}

	public ModelAndView handleError(IOException ex, HttpServletResponse response) {
		// Status 400 with the plain-text message "refused: " followed by the exception message.
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		return new ModelAndView("plainTextView", "message", "refused: " + ex.getMessage());
	}

	/**
	 * The orders whose properties equal every condition with text, in the order of the sortings.
	 */
	private List<Order> search(SearchParameters parameters) {
		List<Order> found = new ArrayList<Order>();
		for (Order order : ORDERS) {
			BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(order);
			boolean matches = true;
			// Conditions with blank values and keys that are not readable Order properties, such
			// as paging keys, are skipped. Comparison is on strings, so the condition qty "4"
			// matches order 2.
			for (String key : parameters.keySet()) {
				if (parameters.hasTextValue(key) && bean.isReadableProperty(key)) {
					matches &= parameters.getObject(key).toString().equals(String.valueOf(bean.getPropertyValue(key)));
				}
			}
			if (matches) {
				found.add(order);
			}
		}
		// The sorting list is copied so the caller's list is not reordered. Sorting from the last
		// key to the first with the stable Collections.sort makes the first sorting the primary
		// one: [city ASC, qty DESC] orders by city, and within a city by qty descending.
		List<Sorting> sortings = new ArrayList<Sorting>(parameters.getSortingList());
		Collections.reverse(sortings);
		for (final Sorting sorting : sortings) {
			Collections.sort(found, new Comparator<Order>() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				public int compare(Order a, Order b) {
					Comparable first = (Comparable) PropertyAccessorFactory.forBeanPropertyAccess(a).getPropertyValue(sorting.getSortKey());
					int result = first.compareTo(PropertyAccessorFactory.forBeanPropertyAccess(b).getPropertyValue(sorting.getSortKey()));
					// DESC negates the natural order of the property's Comparable value.
					return sorting.isSortAsc() ? result : -result;
				}
			});
		}
		return found;
	}
}
