/*
 * Defines a single-method contract that implementers fulfil by returning a Context.
 */
package app.context;

import base.Context;

public interface ContextProvider {
    Context getContext();
}
