/*
 * Renders a shared model through each view class and checks what it writes. setUp registers the
 * XML, CSV, compressed CSV and plain-text views in a StaticWebApplicationContext whose bean
 * factory carries an Integer editor, and seeds the model with one Order of qty 2500. Tests either
 * look views up by bean name or build one directly, and comparing the two shows that only the
 * context-built views pick up the editor. The Excel test writes a JXLS template to a temporary
 * folder and resolves it by name, and the JSON test configures a JacksonObjectMapper with a custom
 * Date serializer.
 */
package hone.online.web.view.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import hone.core.util.record.MapRecord;
import hone.core.util.record.RecordSet;
import hone.online.web.mvc.handler.SampleController.Order;

import java.beans.PropertyEditorSupport;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.StaticWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.view.json.MappingJacksonJsonView;

/**
 * J11: the model as XML, CSV, plain text, an .xls from a JXLS template, and JSON.
 */
public class ViewsTest {

	/** Writes an Integer with thousands separators. */
	public static class AmountEditor extends PropertyEditorSupport {
		@Override
		public String getAsText() {
			// "%,d" with Locale.US groups digits with commas, so 2500 is written as "2,500".
			return String.format(Locale.US, "%,d", getValue());
		}
	}

	/** Writes a Date as its epoch day. */
	public static class EpochDaySerializer extends JsonSerializer<Date> {
		@Override
		public void serialize(Date value, JsonGenerator jgen, SerializerProvider provider) throws IOException {
			// There are 86400000 milliseconds in a day, so a Date three days after the epoch is
			// written as "day 3", with integer division dropping any remainder.
			jgen.writeString("day " + value.getTime() / 86400000L);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private StaticWebApplicationContext context = new StaticWebApplicationContext();

	private Map<String, Object> model = new LinkedHashMap<String, Object>();

	private MockHttpServletRequest request = new MockHttpServletRequest();

	@Before
	public void setUp() {
		context.setServletContext(new MockServletContext());
		// Views built by this context use this editor, which is why the XML and CSV output show
		// "2,500".
		context.getBeanFactory().registerCustomEditor(Integer.class, AmountEditor.class);
		context.registerSingleton("defaultXmlView", DefaultXmlView.class);
		context.registerSingleton("defaultCsvView", DefaultCsvView.class);
		MutablePropertyValues compressed = new MutablePropertyValues();
		compressed.add("outputCompress", true);
		// The compressed output starts with this mark as a two-byte value, followed by the
		// deflated data.
		compressed.add("compressMark", 7);
		// The same class is registered again with different property values, as a separate bean.
		context.registerSingleton("compressedCsvView", DefaultCsvView.class, compressed);
		context.registerSingleton("plainTextView", PlainTextView.class);
		context.refresh();
		Order order = new Order();
		order.setItem("pen");
		order.setQty(2500);
		model.put("orders", Arrays.asList(order));
	}

	private MockHttpServletResponse render(View view) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		view.render(model, request, response);
		return response;
	}

	private MockHttpServletResponse render(String viewName) throws Exception {
		return render(context.getBean(viewName, View.class));
	}

	@Test
	public void xmlView() throws Exception {
		MockHttpServletResponse response = render("defaultXmlView");
		// Whitespace is removed so the check does not depend on indentation.
		String xml = response.getContentAsString().replaceAll("\\s+", "");
		assertEquals("text/xml", response.getContentType());
		assertTrue(xml, xml.contains("<model><orders><Order><item>pen</item><qty>2,500</qty></Order></orders></model>"));
	}

	@Test
	public void csvViewPlainAndDeflatedBehindAMark() throws Exception {
		// The grouped number contains a comma, so the CSV puts quotes around it.
		String csv = "item,qty\npen,\"2,500\"\n";
		assertEquals(csv, render("defaultCsvView").getContentAsString());

		// readShort reads the two-byte mark big-endian, and InflaterInputStream decodes the zlib
		// stream that follows it.
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(render("compressedCsvView").getContentAsByteArray()));
		assertEquals(7, in.readShort());
		assertEquals(csv, IOUtils.toString(new InflaterInputStream(in), "UTF-8"));
	}

	@Test
	public void csvViewQuotesACommaWithoutEditorsToo() throws Exception {
		Order order = new Order();
		order.setItem("pen, blue");
		model.put("orders", Arrays.asList(order));
		// Built outside the context, this view has no editor, so qty 0 is plain, but the comma in
		// the item is still quoted.
		assertEquals("item,qty\n\"pen, blue\",0\n", render(new DefaultCsvView()).getContentAsString());
	}

	@Test
	public void plainTextView() throws Exception {
		model.clear();
		// Arrays, maps and lists are flattened: "a" is written, the map adds only its value "b",
		// null is skipped, and the list adds 1 and 2, giving "ab12".
		model.put("notes", new Object[] { "a", Collections.singletonMap("k", "b"), null });
		model.put("more", Arrays.asList(1, 2));
		assertEquals("ab12", render("plainTextView").getContentAsString());
	}

	@Test
	public void excelViewFillsTheTemplate() throws Exception {
		HSSFWorkbook template = new HSSFWorkbook();
		HSSFSheet sheet = template.createSheet("orders");
		sheet.createRow(0).createCell(0).setCellValue("${title}");
		// A collection expression in a row makes JXLS repeat that row for each record, so pen and
		// cup fill rows 1 and 2.
		sheet.createRow(1).createCell(0).setCellValue("${orders.item}");
		sheet.getRow(1).createCell(1).setCellValue("${orders.qty}");
		OutputStream out = new FileOutputStream(new File(folder.getRoot(), "report.xls"));
		template.write(out);
		out.close();
		DefaultTemplateExcelViewResolver resolver = new DefaultTemplateExcelViewResolver();
		resolver.setApplicationContext(context);
		// The prefix is the temporary folder as a file URI, so the view name "report" resolves to
		// report.xls there.
		resolver.setPrefix(folder.getRoot().toURI().toString());
		resolver.setSuffix(".xls");

		RecordSet orders = new RecordSet();
		for (String item : new String[] { "pen", "cup" }) {
			MapRecord record = new MapRecord();
			record.put("item", item);
			// qty is the item's length: "pen" and "cup" are both 3, which the last assertion reads
			// back from row 2.
			record.put("qty", item.length());
			orders.add(record);
		}
		TemplateExcelViewModel excel = new TemplateExcelViewModel();
		excel.setDataModel(new LinkedHashMap<String, Object>());
		excel.getDataModel().put("title", "Orders of May");
		excel.getDataModel().put("orders", orders);
		// The view finds the application context through this request attribute.
		request.setAttribute(DispatcherServlet.WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		// sent with no User-Agent and no declared encoding
		MockHttpServletResponse response = new MockHttpServletResponse();
		View view = resolver.resolveViewName("report", Locale.KOREA);
		// The view reads the TemplateExcelViewModel from the model key "excelTemplateModel".
		view.render(Collections.singletonMap("excelTemplateModel", excel), request, response);

		assertEquals("application/vnd.ms-excel", response.getContentType());
		// The download file name is the view name plus the resolver's suffix.
		assertEquals("attachment;filename=\"report.xls\";", response.getHeader("Content-Disposition"));
		HSSFSheet result = new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray())).getSheetAt(0);
		assertEquals("Orders of May", result.getRow(0).getCell(0).getStringCellValue());
		assertEquals("pen", result.getRow(1).getCell(0).getStringCellValue());
		assertEquals("cup", result.getRow(2).getCell(0).getStringCellValue());
		assertEquals(3, (int) result.getRow(2).getCell(1).getNumericCellValue());
	}

	@Test
	public void jsonViewUsesTheConfiguredSerializers() throws Exception {
		JacksonObjectMapper mapper = new JacksonObjectMapper();
		// Maps a type to its serializer class; afterPropertiesSet must run before the mapper is
		// used so the serializer is registered.
		mapper.setSerializers(Collections.<Class, Class> singletonMap(Date.class, EpochDaySerializer.class));
		mapper.afterPropertiesSet();
		MappingJacksonJsonView view = new MappingJacksonJsonView();
		view.setObjectMapper(mapper);
		model.clear();
		model.put("when", new Date(86400000L * 3));
		assertEquals("{\"when\":\"day 3\"}", render(view).getContentAsString());
	}
}
