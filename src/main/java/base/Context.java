package base;

/**
 * The context that an app.context.ContextProvider hands to its callers.
 */
public class Context {
}
