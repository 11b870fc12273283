/*
 * Keeps per-service stop and time-window settings in a properties file in the user's home
 * directory, and lists candidate service ids from the Spring context. afterPropertiesSet creates
 * and loads the file and must run first, because every other method reads the Properties object it
 * fills. Each change updates that object and then rewrites the file. Ids come from
 * ServiceControlAspect.generateServiceId, so listed ids, stored keys and checked calls match as
 * strings.
 */
package hone.online.service;

import hone.core.util.ApplicationContextHolder;
import hone.core.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

public class DefaultServiceControlService implements ServiceControlService, InitializingBean {

	private static final String SERVICE_CONTROL_FILE_NAME = "hone_svc_ctl.dat";

	private File serviceControlFile;
	
	private Properties serviceControlProps;	
	
	@Override
	public void afterPropertiesSet() throws Exception {
		File userDirectory = FileUtils.getUserDirectory();
		serviceControlFile = new File(userDirectory, SERVICE_CONTROL_FILE_NAME);
		try {
			if(!serviceControlFile.exists()) {
				FileUtils.touch(serviceControlFile);
			}
			serviceControlProps = PropertiesLoaderUtils.loadProperties(new FileSystemResource(serviceControlFile));
		}catch(IOException iex) {
			// Wrapping the error in BeanCreationException makes context startup fail instead of
			// leaving the Properties null.
			throw new BeanCreationException("Failed to set serviceControlFile[" + serviceControlFile + "]", iex);
		}
	}
	
	@Override
	public List<String> getServiceIds() {
		List<String> serviceIdList = new ArrayList<String>();
		
		Map<String, Object> beansWithAnnotation = ApplicationContextHolder.getApplicationContext().getBeansWithAnnotation(Service.class);
		Iterator<String> iterator = beansWithAnnotation.keySet().iterator();
		while(iterator.hasNext()) {
			String beanId = iterator.next();
			Object beanObject = beansWithAnnotation.get(beanId);
			
			Class<? extends Object> cls = beanObject.getClass();
			// Proxied beans are unwrapped to their target class, so the ids match the class that
			// the aspect sees as the join point's target.
			if (AopUtils.isAopProxy(beanObject) || AopUtils.isCglibProxy(beanObject)) {
				cls = AopUtils.getTargetClass(beanObject);
			}
			// This also walks superclasses up to Object, which is why equals and toString are
			// filtered out below.
			Method[] allMethods = ReflectionUtils.getAllDeclaredMethods(cls);
			for(Method m : allMethods) {
				int modifiers = m.getModifiers();
				
				String methodName = m.getName();
				// A get or set method is skipped only if a field with the matching uncapitalized
				// name exists. For example, setLogPath is skipped when a field logPath exists,
				// while getServiceIds stays because no field serviceIds is found.
				if(methodName.startsWith("get") || methodName.startsWith("set")) {
					String fieldName = methodName.substring(3, methodName.length());
					Field findField = ReflectionUtils.findField(cls, StringUtils.uncapitalize(fieldName));
					if(findField != null) {
						continue;
					}
				}
				/* object 제외 메소드 */
				if(methodName.equals("equals") || methodName.equals("toString")) {
					continue;
				}
				
				String serviceId = ServiceControlAspect.generateServiceId(cls, methodName, m.getParameterTypes());
				
				// Only methods whose modifiers are exactly public are listed, so public static,
				// final or synchronized methods fail this equality.
				if(modifiers == Modifier.PUBLIC) {
					serviceIdList.add(serviceId);
				}
			}
		}
		return serviceIdList;
	}
	
	@Override
	public Map<String, String> getServiceStatuses() {
		Map<String, String> resultMap = new HashMap<String, String>();
		Iterator iterator = serviceControlProps.keySet().iterator();
		while(iterator.hasNext()) {
			String serviceId = (String) iterator.next();
			String controlInfo = serviceControlProps.getProperty(serviceId);
			if(StringUtils.hasText(controlInfo)) {
				resultMap.put(serviceId, controlInfo);
			}
		}
		return resultMap;
	}

	@Override
	public ServiceControlInfo getServiceControlInfo(String serviceId) {
		String controlInfo = serviceControlProps.getProperty(serviceId);
		if(StringUtils.hasText(controlInfo)) {
			// Stored values look like SVC_STOP or SVC_TIMED|09:00|18:00. A timed entry with fewer
			// than three parts throws on the index, and any other first token gives an info object
			// with no flag set here.
			String [] controlInfos = controlInfo.split("\\|");
			ServiceControlInfo sInfo = new ServiceControlInfo();
			if(SERVICE_STOP.equals(controlInfos[0])) {
				sInfo.setDisableService(true);
			}else if(SERVICE_TIMELIMIT.equals(controlInfos[0])) {
				sInfo.setLimitService(true);
				sInfo.setFromTime(controlInfos[1]);
				sInfo.setToTime(controlInfos[2]);
			}
			return sInfo;
		}
		return new ServiceControlInfo();
	}

	@Override
	public void stopService(String serviceId) {
		serviceControlProps.put(serviceId, SERVICE_STOP);
		storeServiceControlProps();
	}
	
	@Override
	public void resumeService(String serviceId) {
		// Removing the key returns the id to the default, which getServiceControlInfo reports as
		// an empty info object.
		serviceControlProps.remove(serviceId);
		storeServiceControlProps();
	}

	@Override
	public void setServiceTime(String serviceId, String from, String to) {
		serviceControlProps.put(serviceId, SERVICE_TIMELIMIT + "|" + from + "|" + to);
		storeServiceControlProps();
	}

	private void storeServiceControlProps() {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(serviceControlFile);
			// Each store rewrites the whole file from memory. If it fails, the in-memory change
			// remains and a RuntimeException reaches the caller.
			serviceControlProps.store(fos, null);
			fos.close();
		} catch (IOException e) {
			throw new RuntimeException("Failed to store ServiceControlInfo ", e);
		}finally {
			if(fos != null) {
				try {
					fos.close();
				}catch(IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
}
