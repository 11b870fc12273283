package hone.online.web.tags.support;

import java.util.List;

/**
 * Supplies the code collection that a list tag renders for the given code group.
 */
public interface ListTagCodeProvider {
	/** 
	 * codeGroup 인자값에 해당하는 Code Collection 조회
	 */
	public List getCodeList(String codeGroup);
}
