package hone.online.web.view.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

public class CsvModel implements Serializable {
	private static final long serialVersionUID = -8445772417042503331L;

	private int rowCount = 0;
	
	private int fetchCount = 0;
	
	private List columnList = new ArrayList();
	
	
	private List dataList = null;
	
	/**
	 * @return Returns the rowCount.
	 */
	public int getRowCount() {
		return rowCount;
	}
	/**
	 * @param rowCount The rowCount to set.
	 */
	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
	
	/**
	 * @return Returns the fetchCount.
	 */
	public int getFetchCount() {
		return fetchCount;
	}
	/**
	 * @param fetchCount The fetchCount to set.
	 */
	public void setFetchCount(int fetchCount) {
		this.fetchCount = fetchCount;
	}
	
	/**
	 * @return Returns the dataList.
	 */
	public List getDataList() {
		return dataList;
	}
	/**
	 * @param dataList The dataList to set.
	 */
	public void setDataList(List dataList) {
		this.dataList = dataList;
		
		// rowCount always follows the new list's size, and a null list gives 0. Call setRowCount
		// after this if a different count is wanted.
		rowCount = (this.dataList != null ? this.dataList.size() : 0);
	}
	
	/**
	 * @return Returns the columnList.
	 */
	public List getColumnList() {
		return columnList;
	}
	/**
	 * @param columnList The columnList to set.
	 */
	public void setColumnList(List columnList) {
		this.columnList = columnList;
	}
	
	public void addColumnName(String propertyName) {
		columnList.add(propertyName);
	}
	
	public void setColumnName(String propertyName, int index) {
		// Pads with empty names until index is valid. For example, size 2 and index 4 adds three
		// blanks, giving size 5 with slot 4 then set.
		if (columnList.size() <= index) {
			for (int i = (columnList.size() - 1); i < index; i++) {
				columnList.add("");
			}
		}
	
		columnList.set(index, propertyName);
	}	
	public String getColumnName(int index) {
		return (String) columnList.get(index);
	}
	
	public Object getColumnValue(int row, String propertyName) throws Exception {
		// For a null or empty data list, every row throws ArrayIndexOutOfBoundsException. An
		// unknown property is thrown by the bean wrapper.
		if ((dataList != null) && (dataList.isEmpty()) == false) {
			
			// 지정한 획의 데이터 객체를 가져온다.
			Object obj = dataList.get(row);
			
			// Property 값이 없다면 에러
			BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(obj);
			return bw.getPropertyValue(propertyName);
			
		} else {
			throw new ArrayIndexOutOfBoundsException(row);
		}
	}
}
