/*
 * JMX bean that lets a client browse log files under configured folders and read them page by
 * page. Named items, each a folder path, are set from a map, and getLogFiles lists the plain files
 * in one item's folder. Files are then read in fixed-size pages by index, with getLastIndexOfFile
 * giving the highest page index. Every read first checks that the file's canonical path lies under
 * one of the configured folders.
 */
package hone.online.log.mbean;

import hone.online.log.LogMonitorItemNotFoundException;
import hone.online.log.NoLogFilesException;
import hone.online.log.model.LogFile;
import hone.online.log.model.LogMonitorItem;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JmxLogMonitor implements JmxLogMonitorMBean {
	
	private List<LogMonitorItem> logMonitorItems;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<LogMonitorItem> getLogMonitorItems() {
		return logMonitorItems;
	}

	/**
	 * Replaces the whole item list with one item per map entry, using the key as the name and the
	 * value as the folder path.
	 */
	public void setLogMonitorItemMap(Map<String, String> logMonitorMap) {
		
		this.logMonitorItems = new ArrayList<LogMonitorItem>();
		
		Iterator<Map.Entry<String, String>> iterator = logMonitorMap.entrySet().iterator();
		while(iterator.hasNext()) { 
			Map.Entry<String, String> next = iterator.next();
			
			LogMonitorItem item = new LogMonitorItem();
			item.setItemName(next.getKey());
			item.setLogPath(next.getValue());
			
			this.logMonitorItems.add(item);
		}
	}
	
	@Override
	public List<LogFile> getLogFiles(String logMonitorItem) {
		
		LogMonitorItem monitorItem = getLogMonitorItem(logMonitorItem);
		
		String logPath = monitorItem.getLogPath();
		
		List<LogFile> logFiles = listUpFiles(logPath);
		
		return logFiles;
	}

	/**
	 * 특정 모니터링 아이템을 취득한다. 
	 * 
	 * @param logItemName
	 * @return
	 */
	private LogMonitorItem getLogMonitorItem(String logItemName) {
		
		if(logMonitorItems == null) {
			throw new LogMonitorItemNotFoundException(logItemName);
		}
		
		for (LogMonitorItem monitorItem : logMonitorItems) {
			
			// Names match case-insensitively and the first match wins.
			if(monitorItem.getItemName().equalsIgnoreCase(logItemName)) {
				return monitorItem;
			}
		}
		
		throw new LogMonitorItemNotFoundException(logItemName);
	}
	

	/**
	 * 설정된 로그 폴더에서 로그 대상 (디렉토리 제외) 및 관련 정보를 추출한다.
	 * 
	 * @param logPath
	 * @return
	 */
	private List<LogFile> listUpFiles(String logPath) {
		 
        File folder = new File(logPath);
        
        // listFiles returns null when the path is not a readable directory, which becomes
        // NoLogFilesException; an empty folder yields an empty list.
        File[] searchFiles = folder.listFiles(new FileFilter(){
        
        	@Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    return false;
                }
                return true;
            }
        });
        
        if(searchFiles == null) {
        	throw new NoLogFilesException(logPath);
        }
     
        
        List<LogFile> fileList = new ArrayList<LogFile>();
        
        for (File file : searchFiles) {
        	LogFile logFile = new LogFile();
            logFile.setFilename(file.getAbsolutePath());
            logFile.setLastmodified(file.lastModified());
            logFile.setFilesize(file.length());

    		fileList.add(logFile);
		}
        
        return fileList;
	}

    /**
     * Both public entry points turn any checked failure into an unchecked RuntimeException.
     */
    @Override
    public byte[] readFileAtPosition(String file, Integer index, Integer length) {
        try {
            return readAtPosition2(file, index, length);
        } 
        catch (Exception e) {
            throw new RuntimeException(e);
        } 
    }

    @Override
    public int getLastIndexOfFile(String filename, Integer length) {
        try {
            return getLastIndexOfFile2(filename, length);
        } 
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public byte[] readAtPosition2(String filename, int index, int len) throws Exception {
        File file = new File(filename);
        // Existence and folder checks come before the argument checks, so an unknown file fails
        // with FileNotFoundException.
        if (!file.exists() || !isInLogFolder(file)) {
            throw new FileNotFoundException(filename);
        }
        if (index < 0 || len < 0) {
            throw new IllegalArgumentException("index and length must not be negative");
        }
        
        byte[] result = null;
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // Pages are len bytes wide and index counts pages, computed in long to avoid int
            // overflow. For example, index 2 with len 1024 on a 2500-byte file gives offset 2048
            // and size min(1024, 452) = 452.
            long offset = (long) index * len;
            int size = (int) Math.min(len, Math.max(0L, raf.length() - offset));
            // A page that starts at or past the end of the file returns null, while a zero length
            // returns an empty array.
            if (size == 0 && len > 0) return null;
            byte[] buffer = new byte[size];
            raf.seek(offset);

            int read = raf.read(buffer, 0, size);
            if (read == -1) return null;
            else {
                // A short read is trimmed to a copy holding exactly the bytes read.
                if (buffer.length != read) {
                    result = new byte[read];
                    System.arraycopy(buffer, 0, result, 0, read);
                } else {
                    result = buffer;
                }
            }
            
        } finally {
            if (raf != null ) raf.close();
        }
        return result;
    }

    public int getLastIndexOfFile2(String filename, int length) throws FileNotFoundException {
        File file = new File(filename);
        if (!file.exists() || !isInLogFolder(file)) {
            throw new FileNotFoundException(filename);
        }
        
        long totalLength = file.length();
        if ( totalLength == 0 ) return 0;
        // Integer division gives the index of the last page: 2500 bytes with length 1024 gives 2,
        // which is the partial page.
        return (int) (totalLength / length);
    }

    private boolean isInLogFolder(File file) {
        if (logMonitorItems == null) {
            return false;
        }
        try {
            // Canonical paths resolve ".." and symbolic links before the prefix test.
            String filePath = file.getCanonicalPath();
            for (LogMonitorItem item : logMonitorItems) {
                if (item.getLogPath() == null) {
                    continue;
                }
                String folderPath = new File(item.getLogPath()).getCanonicalPath();
                // The trailing separator stops folder /logs from matching a sibling path such as
                // /logs2/app.log.
                if (!folderPath.endsWith(File.separator)) {
                    folderPath = folderPath + File.separator;
                }
                if (filePath.startsWith(folderPath)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // Any path that cannot be made canonical is treated as outside the folders.
            return false;
        }
        return false;
    }
}
