/*
 * Static helper with a private constructor. The built name has a single type key and no quoting,
 * so the project name must be a valid JMX domain.
 */
package hone.core.jmx;

/**
 * Builds JMX object names for the framework's MBeans.
 */
public class JmxUtils {

	private JmxUtils() {
	}

	/**
	 * The project name is the domain and the MBean interface's simple name the type, e.g.
	 * "shop:type=JmxLogMonitorMBean".
	 */
	public static String getObjectName(String projectName, Class<?> mBeanInterface) {
		return projectName + ":type=" + mBeanInterface.getSimpleName();
	}
}
