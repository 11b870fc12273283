/*
 * Mutable holder that a controller fills. The data map starts empty and can be filled in place
 * through getDataModel, as OrdersController.excel does under "orders", or replaced with
 * setDataModel; filename starts as null.
 */
package hone.online.web.view.support;

import java.util.HashMap;
import java.util.Map;

/**
 * What a controller hands DefaultTemplateExcelView under the model key "excelTemplateModel": the
 * download name, without extension, and the data for the template.
 */
public class TemplateExcelViewModel {

	private String filename;

	private Map<String, Object> dataModel = new HashMap<String, Object>();

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public Map<String, Object> getDataModel() {
		return dataModel;
	}

	public void setDataModel(Map<String, Object> dataModel) {
		this.dataModel = dataModel;
	}
}
