/*
 * Custom JSP tag describing a UI control and the action it triggers. The start and end tags each
 * evaluate the same nine attributes into their model. The start tag also exposes tableId as an
 * output array when the command is search, and it returns EVAL_BODY_INCLUDE so that nested tags
 * such as CommandTag run and can read this tag's id through getParent.
 */
package hone.online.web.tags;

import java.util.Map;

import org.springframework.util.StringUtils;

public class ControlTag extends TemplateBasedRequestContextAwareTag {

	private String id;
	private String searchId;
	private String tableId;
	private String command;
	private String url;
	private String eventHandler;
	private String chainControl;
	/**
	 * Defaults to click, while the other attributes start as null.
	 */
	private String event = "click";
	private String successMessage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String targetViewId) {
		this.tableId = targetViewId;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEventHandler() {
		return eventHandler;
	}

	public void setEventHandler(String event) {
		this.eventHandler = event;
	}

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public String getChainControl() {
		return chainControl;
	}

	public void setChainControl(String searchButtonId) {
		this.chainControl = searchButtonId;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getSuccessMessage() {
		return successMessage;
	}

	public void setSuccessMessage(String successMessage) {
		this.successMessage = successMessage;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected int doBuildModelForStartTag(Map model) throws Exception {

		evaluateStringAndSetModel(model, "id", this.pageContext);
		evaluateStringAndSetModel(model, "searchId", this.pageContext);
		evaluateStringAndSetModel(model, "tableId", this.pageContext);
		evaluateStringAndSetModel(model, "chainControl", this.pageContext);
		evaluateStringAndSetModel(model, "successMessage", this.pageContext);
		evaluateStringAndSetModel(model, "command", this.pageContext);
		evaluateStringAndSetModel(model, "url", this.pageContext);
		evaluateStringAndSetModel(model, "eventHandler", this.pageContext);
		evaluateStringAndSetModel(model, "event", this.pageContext);

		// Only a command equal to search, ignoring case, gets output. Example: tableId
		// "grid1,grid2" gives {"grid1","grid2"}, and a blank tableId gives an empty array. Any
		// other command leaves output out of the start model.
		String command = (String) model.get("command");
		if ("search".equalsIgnoreCase(command)) {
			String output = (String) model.get("tableId");
			String[] outputs = null;
			if (StringUtils.hasText(output)) {
				outputs = output.split(",");
			} else {
				outputs = new String[0];
			}

			model.put("output", outputs);
		}

		return EVAL_BODY_INCLUDE;
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected int doBuildModelForEndTag(Map model) throws Exception {
		// The end model repeats the same nine evaluations but never adds output, even for the
		// search command.
		evaluateStringAndSetModel(model, "id", this.pageContext);
		evaluateStringAndSetModel(model, "searchId", this.pageContext);
		evaluateStringAndSetModel(model, "tableId", this.pageContext);
		evaluateStringAndSetModel(model, "chainControl", this.pageContext);
		evaluateStringAndSetModel(model, "successMessage", this.pageContext);
		evaluateStringAndSetModel(model, "command", this.pageContext);
		evaluateStringAndSetModel(model, "url", this.pageContext);
		evaluateStringAndSetModel(model, "eventHandler", this.pageContext);
		evaluateStringAndSetModel(model, "event", this.pageContext);

		return EVAL_PAGE;
	}

}
