package hone.online.web.view.support;

import hone.core.util.StringUtils;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StopWatch;
import org.springframework.web.servlet.view.AbstractView;

/**
 * Writes each model entry as a CSV block: a header of column names, then one line per row. A List
 * gets its columns from its first element. A CsvModel is used as given. Other values produce no
 * output.
 */
public class DefaultCsvView extends AbstractView {
	public static final String DEFAULT_CONTENT_TYPE = "application/csv";
	
	protected static final String DEFAULT_ENCODING = "UTF-8";

	protected static final String COLUMN_DELIMITER = ",";

	protected static final String NEW_LINE = "\n";

	private Map customEditors;

	private boolean outputCompress = false;

	private String encoding;

	private short compressMark;

	public DefaultCsvView() {
		setContentType(DEFAULT_CONTENT_TYPE);

		this.encoding = DEFAULT_ENCODING;
		this.customEditors = null;
		this.outputCompress = false;
		this.compressMark = 0;
	}

	/**
	 * @return Returns the compressMark.
	 */
	public short getCompressMark() {
		return compressMark;
	}

	/**
	 * @param compressMark
	 *            The compressMark to set.
	 */
	public void setCompressMark(short compressMark) {
		this.compressMark = compressMark;
	}

	/**
	 * @return Returns the outputCompress.
	 */
	public boolean isOutputCompress() {
		return outputCompress;
	}

	/**
	 * @param outputCompress
	 *            The outputCompress to set.
	 */
	public void setOutputCompress(boolean outputCompress) {
		this.outputCompress = outputCompress;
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
		// A blank value is ignored and the previous encoding is kept.
		if (StringUtils.hasText(encoding)) {
			this.encoding = encoding;
		}
	}

	@Override
	protected void initApplicationContext(ApplicationContext context) {
		super.initApplicationContext(context);

		DefaultListableBeanFactory bf = (DefaultListableBeanFactory) context
				.getAutowireCapableBeanFactory();
		// Caches the factory's registered property editors for convertIfNecessary. The cast
		// requires the autowire factory to be a DefaultListableBeanFactory.
		this.customEditors = bf.getCustomEditors();
	}

	@SuppressWarnings("unchecked")
	protected void renderMergedOutputModel(Map model,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 리턴할 데이터 CSV 타입으로 지정
		response.setContentType("text/csv");
		
		DataOutputStream bos = null;
		OutputStream out = null;
		StopWatch watch = new StopWatch();

		try {
			watch.start();

			// Steam 생성
			bos = new DataOutputStream(response.getOutputStream());
			out = bos; // 기본 outputstream

			if (this.outputCompress) {
				// 압축인 경우 밈스크 기록

				if (logger.isDebugEnabled()) {
					logger.debug("Miplatform send compressed CSV data : start");
				}

				if (this.compressMark != 0) {
					// The mark is written uncompressed on the raw stream, so it comes before the
					// deflated bytes. A mark of 0 means no prefix is written.
					bos.writeShort(this.compressMark);

					if (logger.isDebugEnabled()) {
						logger.debug("compress mark print:" + this.compressMark);
					}
				}

				// 압축 Stream 생성
				DeflaterOutputStream dos = new DeflaterOutputStream(bos);
				// All later writes go through the deflater. Closing it in the finally block
				// finishes the compressed data.
				out = dos; // Compress Output Stream
			} else {
				// 압축 아닌 데이터 전송

				if (logger.isDebugEnabled()) {
					logger.debug("Miplatform send CSV data : start");
				}
			}

			if ((model != null) && (model.isEmpty() == false)) {

				// Model을 분리해서 전송
				Iterator it = model.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();

					Class entryClass = entry.getValue().getClass();

					CsvModel csvModel = null;

					if (entry.getValue() instanceof List) {
						csvModel = makeDataModel((List) entry.getValue());
					} else if (CsvModel.class.isAssignableFrom(entryClass)) {
						csvModel = (CsvModel) entry.getValue();
					}
					
					// Column 명을 Header로 전송
					this.sendHeader(out, csvModel, (String) entry.getKey());

					// Data만 전송 (Header 미출력)
					this.sendData(out, csvModel);
				}
			}

			watch.stop();

			if (logger.isDebugEnabled()) {
				logger.debug("Miplatform send CSV data : end. ");
				logger.debug("elapsed time : \n" + watch.prettyPrint());
			}

		} finally {
			// Flush and close are tried separately, so a failing flush still lets the stream be
			// closed. Errors here are logged, not rethrown.
			if (out != null) {
				try {
					out.flush();
				} catch (Exception e) {
					logger.error("CSV 결과 처리 중 예상치 못한 예외가 발생했습니다.", e);
				}

				try {
					out.close();
				} catch (Exception e) {
					logger.error("CSV 결과 처리 중 예상치 못한 예외가 발생했습니다.", e);
				}
			}
		}
	}

	protected void sendHeader(OutputStream out, CsvModel model, String modelName)
			throws Exception {
		if (model == null) {
			return;
		}

		// 1. Column 전송 (Header)
		String header = "";
		// Builds the column names joined by commas, for example name,age plus a newline. Names are
		// not quoted.
		for (int i = 0; i < model.getColumnList().size(); i++) {
			if (i != 0) {
				header += COLUMN_DELIMITER;
			}

			header += model.getColumnName(i);
		}
		header += NEW_LINE;
		
		out.write(header.getBytes(encoding));
	}
	
	/**
	 * 데이터 출력
	 * @param out
	 * @param model
	 * @throws Exception
	 */
	protected void sendData(OutputStream out, CsvModel model) throws Exception {
		// The buffer wrapper is flushed but not closed, so the shared stream stays open for the
		// next model entry.
		if (model == null) {
			return;
		}
		
		// BufferedOutputStream 생성 (출력 성능을 높임)
		out = new BufferedOutputStream(out);

		// 2. 데이터 전송
		if ((model.getDataList() != null) && (!model.getDataList().isEmpty())) {
			// The loop runs rowCount times, not over the list size. A rowCount set after
			// setDataList decides how many rows are printed.
			int size = model.getRowCount();
			for (int i = 0; i < size; i++) {
				out.write(makeCsvLine(model, i).getBytes(encoding));
			}
		}

		// 버퍼에 남은 데이터를 하위 Stream으로 내보낸다.
		out.flush();
	}
	
	/**
	 * Builds one row with values in column order, separated by commas and ending in a newline. A
	 * null value gives an empty field.
	 */
	protected String makeCsvLine(CsvModel model, int row) throws Exception {
		StringBuffer data = new StringBuffer();
		int columnSize = model.getColumnList().size();

		for (int index = 0; index < columnSize; index++) {
			if (index != 0) {
				data.append(COLUMN_DELIMITER);
			}
			
			data.append(convertIfNecessary(model.getColumnValue(row, model.getColumnName(index))));
		}
		
		data.append(NEW_LINE);

		return data.toString();
	}

	protected String convertIfNecessary(Object value) {
		if (value == null) {
			return "";
		}

		// If no editors are registered, values are written with toString.
		if (!CollectionUtils.isEmpty(this.customEditors)) {
			// Lookup uses the exact runtime class, so an editor registered for a superclass or an
			// interface does not apply.
			// The bean factory keeps editor classes, so each value gets a new editor.
			Class editorClass = (Class) this.customEditors.get(value.getClass());
			PropertyEditor pe = (editorClass != null) ? (PropertyEditor) BeanUtils.instantiateClass(editorClass) : null;
			
			String formattedValue = "";
			if (pe != null) {
				pe.setValue(value);
				formattedValue = pe.getAsText();
			} else {
				formattedValue = value.toString();
			}
			
			if (StringUtils.hasText(formattedValue)) {
				formattedValue = quoteIfNecessary(formattedValue);
			} else {
				formattedValue = "";
			}
			
			return formattedValue;
		}
		
		return quoteIfNecessary(value.toString());
	}

	/**
	 * Values containing a comma, a double quote or a line break are wrapped in double quotes, with
	 * each double quote doubled, so 1,000 becomes "1,000". Other values are written unchanged.
	 */
	protected String quoteIfNecessary(String value) {
		if (value.indexOf(COLUMN_DELIMITER) >= 0 || value.indexOf('"') >= 0 || value.indexOf('\n') >= 0
				|| value.indexOf('\r') >= 0) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

	/**
	 * Columns come only from the first element, in property descriptor order, with class excluded.
	 * Later elements that lack one of these properties throw when their row is read.
	 */
	protected CsvModel makeDataModel(List models) {
		CsvModel csvModel = new CsvModel();
		csvModel.setDataList(models);

		if ((models != null) && (models.isEmpty() == false)) {
			Object obj = models.iterator().next();

			BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(obj);
			PropertyDescriptor[] pd = bw.getPropertyDescriptors();
			String propertyName = null;
			for (int index = 0; index < pd.length; index++) {
				propertyName = pd[index].getName();

				if (!"class".equalsIgnoreCase(propertyName)) {
					csvModel.addColumnName(pd[index].getName());
				}
			}
		}

		return csvModel;
	}
}
