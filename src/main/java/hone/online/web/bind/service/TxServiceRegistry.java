/*
 * Resolves a given service id to a service id and a Method.
 */
package hone.online.web.bind.service;

import java.lang.reflect.Method;

public interface TxServiceRegistry {

	String getServiceId(String serviceId);

	Method getServiceMethod(String serviceId);
}
