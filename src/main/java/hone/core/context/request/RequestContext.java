package hone.core.context.request;

/**
 * The per-request context that a RequestContextHandler fills.
 */
public interface RequestContext {
}
