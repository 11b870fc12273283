/*
 * Builds the JMX object name for each exported bean from the configured project name and the
 * bean's MBean interface, ignoring the key Spring passes in. setProjectName must be called before
 * beans are exported, and each resulting name is logged before it is turned into an ObjectName.
 */
package hone.online.jmx.naming;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.naming.ObjectNamingStrategy;
import org.springframework.jmx.support.JmxUtils;
import org.springframework.jmx.support.ObjectNameManager;

public class ProjectBasedObjectNamingStrategy implements ObjectNamingStrategy {
	
	private static final Logger logger = LoggerFactory.getLogger(ProjectBasedObjectNamingStrategy.class);
	
	private String projectName;
	
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	@Override
	public ObjectName getObjectName(Object bean, String key) throws MalformedObjectNameException {
		
		Class<?> mBeanInterface = JmxUtils.getMBeanInterface(bean.getClass());
		
		// The project's own JmxUtils, not Spring's, forms the name string from the project name
		// and the interface.
		String objName = hone.core.jmx.JmxUtils.getObjectName(projectName, mBeanInterface);
		
		logger.info(String.format("MBean object name will be changed by strategy(%s)", objName));
		return ObjectNameManager.getInstance(objName);
	}

}
