/*
 * Renders an Excel download by filling a JXLS workbook template with the data model of a
 * TemplateExcelViewModel stored under the model key excelTemplateModel. checkResource runs first:
 * it resolves the view URL to a template resource, stores it in a field that rendering then reads,
 * and reports the view as not found when the resource does not exist. Rendering sets download
 * headers with a file name taken from the view model or the bean name, turns RecordSet values into
 * plain lists, and writes the transformed workbook to the response.
 */
package hone.online.web.view.support;

import hone.core.util.StringUtils;
import hone.core.util.record.RecordSet;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.view.AbstractTemplateView;

public class DefaultTemplateExcelView extends AbstractTemplateView {

	/** Excel Content Type문자열 */
	private static final String CONTENT_TYPE = "application/vnd.ms-excel";

	/**
	 * Appended to the file name in both Content-Disposition branches.
	 */
	private static final String EXTENSION = ".xls";

	private boolean cacheTemplate = false;

	private Resource template = null;

	@Override
	protected void applyContentType(HttpServletResponse response) {
		// Sets the Excel type whatever content type is configured on the view.
		response.setContentType(CONTENT_TYPE);
	}

	/**
	 * 엑셀 템플릿 캐쉬 설정. 
	 * @param cacheTemplate The cacheTemplate to set.
	 */
	public void setCacheTemplate(boolean cacheTemplate) {
		this.cacheTemplate = cacheTemplate;
	}

	protected boolean isCacheTemplate() {
		return this.cacheTemplate;
	}

	protected Resource getTemplate() throws Exception {
		// Returns the stored resource only when caching is on and checkResource has already set
		// it, otherwise null.
		if (isCacheTemplate() && template != null) {
			return template;
		} else {
			return null;
		}
	}

	@Override
	public boolean checkResource(Locale locale) throws Exception {
		logger.debug("check resource [" + getUrl() + "] in  '" + getBeanName() + "'");
		// Stores the resolved resource in the field that rendering opens, so this call must come
		// before renderMergedTemplateModel.
		template = getApplicationContext().getResource(getUrl());
		if (template != null && template.exists())
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void renderMergedTemplateModel(Map<String, Object> model, HttpServletRequest request, HttpServletResponse response) throws Exception {

		ServletOutputStream outStream;
		TemplateExcelViewModel excelViewModel = (TemplateExcelViewModel) model.get("excelTemplateModel");
		String browserType = request.getHeader("User-Agent");
		// A request that declares no encoding gets the name in UTF-8.
		String encode = (request.getCharacterEncoding() != null) ? request.getCharacterEncoding() : "UTF-8";
		String filename = excelViewModel.getFilename();
		// A null or empty name falls back to the bean name after its last slash, e.g. bean name
		// reports/sales gives sales.
		if (null == filename || "".equals(filename)) {
			if (getBeanName().lastIndexOf("/") >= 0) {
				filename = getBeanName().substring(getBeanName().lastIndexOf("/") + 1);
			} else {
				filename = getBeanName();
			}
		}
		if (browserType != null && browserType.indexOf("MSIE") >= 0) {
			// For user agents containing MSIE the name is URL-encoded in the request encoding with
			// plus signs turned into %20, so "a b" becomes a%20b.
			filename = URLEncoder.encode(filename, encode).replaceAll("\\+", "%20");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + EXTENSION + "\";");
			response.setHeader("Content-Transfer-Encoding", "binary");
		} else {
			// Other browsers get the encoded bytes reinterpreted as ISO-8859-1, so each byte goes
			// into the header unchanged.
			filename = new String(filename.getBytes(encode), "ISO-8859-1");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			response.setHeader("Content-Disposition", "attachment;filename=\"" + filename + EXTENSION + "\";");
		}

		// JXLS Template에서 RecordSet 사용시에는 아래 코드 필요함
		List<Map<String, Object>> list = null;
		Map<String, Object> dataModel = excelViewModel.getDataModel();
		// Each RecordSet is copied into a plain list so that JXLS sees a List. The list is stored
		// under the RecordSet's own key.
		for (Map.Entry<String, Object> entry : dataModel.entrySet()) {
			if (entry.getValue() instanceof RecordSet) {
				list = new ArrayList<Map<String, Object>>();
				list.addAll((RecordSet) entry.getValue());
				entry.setValue(list);
			}
		}

		// Opens the resource stored by checkResource; the finally block closes this stream and
		// ignores failures on close.
		InputStream inputStream = this.template.getInputStream();

		try {
			XLSTransformer transformer = new XLSTransformer();
			Workbook resultWorkbook = transformer.transformXLS(inputStream, excelViewModel.getDataModel());
			outStream = response.getOutputStream();
			resultWorkbook.write(outStream);
			// The response stream is flushed but left open.
			outStream.flush();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Returns the first key in the map's iteration order for which isNullString is false, or null
	 * when there is none.
	 */
	protected String getMapFirstKey(Map<String, Object> dataModel) {
		for (String key : dataModel.keySet()) {
			if (!StringUtils.isNullString(key)) {
				return key;
			}
		}
		return null;
	}
}
