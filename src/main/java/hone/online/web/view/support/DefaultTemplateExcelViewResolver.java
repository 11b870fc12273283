/*
 * Resolves view names to DefaultTemplateExcelView instances, setting that class as the view class
 * in the constructor so none has to be configured.
 */
package hone.online.web.view.support;

import org.springframework.web.servlet.view.AbstractTemplateViewResolver;

public class DefaultTemplateExcelViewResolver extends AbstractTemplateViewResolver {

	/**
	 * 디폴트 생성자
	 */
	public DefaultTemplateExcelViewResolver() {
		super();
		
		setViewClass(requiredViewClass());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Class requiredViewClass() {
		return DefaultTemplateExcelView.class;
	}

}
