package hone.online.web.template;

import hone.core.HoneException;

/**
 * 템플릿을 이용한 후처리 작업 수행중 발생하는 예외 클래스
 *
 */
public class TemplateGenerateException extends HoneException {
	private static final long serialVersionUID = -2856982637714523913L;
	
	/**
	 * Constructors that take no message fall back to this text, so an exception built from a cause
	 * alone still carries a readable message.
	 */
	private static final String DEFAULT_ERROR_MESSAGE = "템플릿으로 결과 생성 중 오류가 발생하였습니다.";

	/**
	 * 기본 생성자
	 */
	public TemplateGenerateException() {
		super(DEFAULT_ERROR_MESSAGE);
	}
	
	/**
	 * 예외 메세지를 지정하는 생성자
	 * 
	 * @param message
	 */
	public TemplateGenerateException(String message) {
		super(message);
	}
	
	/**
	 * 예외 객체를 지정하는 생성자
	 * 
	 * @param t
	 */
	public TemplateGenerateException(Throwable t) {
		super(DEFAULT_ERROR_MESSAGE, t);
	}
	
	/**
	 * 예외 메세지와 예외 객체를 지정하는 생성자
	 * 
	 * @param message
	 * @param t
	 */
	public TemplateGenerateException(String message, Throwable t) {
		super(message, t);
	}
}
