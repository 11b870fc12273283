/*
 * Jackson ObjectMapper that Spring configures with a map from value types to serializer classes.
 * After Spring injects that map through setSerializers, the InitializingBean callback installs a
 * fresh custom serializer factory and registers one instance of each serializer class for its key
 * type. Without a map, the mapper keeps Jackson's default serializer factory. The nested provider
 * subclass only forwards its constructor arguments to StdSerializerProvider.
 */
package hone.online.web.view.support;

import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.SerializerFactory;
import org.codehaus.jackson.map.ser.CustomSerializerFactory;
import org.codehaus.jackson.map.ser.StdSerializerProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.InitializingBean;

public class JacksonObjectMapper extends ObjectMapper implements InitializingBean
{
    public static final String DEFAULT_BEAN_NAME = "hone.web.view.jacksonObjectMapper";
    
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Keys are value types and values are JsonSerializer classes, each built through its
     * no-argument constructor; it stays null unless setSerializers is called.
     */
    private Map<Class, Class> serializerMap;
    
    private CustomSerializerFactory factory;
    
   
    public void setSerializers(Map<Class, Class> serializerMap)
    {
        this.serializerMap = serializerMap;
    }

    public void afterPropertiesSet() throws Exception
    {
        if (serializerMap != null)
        {
            factory = new CustomSerializerFactory();
            // The factory is installed before any mapping is added, because addSerializerMapping
            // writes into this field and has no factory to use before this point.
            setSerializerFactory(factory);
            Iterator<Map.Entry<Class, Class>> serializerEntries = serializerMap.entrySet().iterator();
            while (serializerEntries.hasNext())
            {
                Map.Entry<Class, Class> entry = serializerEntries.next();
                addSerializerMapping(entry.getKey(), entry.getValue());
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void addSerializerMapping(Class type, Class<JsonSerializer> serializerClass)
    {
        try
        {
            // A generic mapping also applies to subclasses of the key type.
            factory.addGenericMapping(type, BeanUtils.instantiateClass(serializerClass));
        }
        catch (Exception e)
        {
            // A serializer class that cannot be instantiated is logged and skipped, so the
            // remaining entries still register.
            logger.error("JSon Serializer Mapping", e);
        }
    }

    protected class JacksonSerializerProvider extends StdSerializerProvider
    {
        JacksonSerializerProvider(SerializationConfig config, StdSerializerProvider src, SerializerFactory f)
        {
            super(config, src, f);
        }
    }
}
