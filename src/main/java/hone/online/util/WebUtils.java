package hone.online.util;

/**
 * Spring's WebUtils under this project's name.
 */
public abstract class WebUtils extends org.springframework.web.util.WebUtils {
}
