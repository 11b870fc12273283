package hone.online.log.mbean;

import hone.online.log.model.LogFile;
import hone.online.log.model.LogMonitorItem;

import java.util.List;

/**
 * 로그 관련 정보를 취득하기 위한 Interface MBean 객체
 * 
 */
public interface JmxLogMonitorMBean {


	
	/**
	 * 등록된 모니터링 로그 아이템 목록을 반환한다.
	 * 
	 * @return
	 */
	public List<LogMonitorItem> getLogMonitorItems();

	/**
	 * MonitorItem에 설정된 로그 파일 리스트를 반환한다. 
	 * 
	 * @param logMonitorItem
	 * @return
	 */
	public List<LogFile> getLogFiles(String logMonitorItem);


    /**
     * 설정정보에 따라 파일을 가져온다
     * @param filename
     * @param index
     * @param len
     * @return
     */
    public byte[] readFileAtPosition(String filename, Integer index, Integer len);

    /**
     * 해당 파일의 interval 별 인덱스 개수를 구한다.
     * @param filename
     * @param len
     * @return
     */
    public int getLastIndexOfFile(String filename, Integer len);
    
}
