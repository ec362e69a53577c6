package com.utils;

public class Wrapper<WR extends Wrappable<WR>> {

    WrapperScope ws;
    public WR wrapped;

    // registers this wrapper at the wrapped object under the given scope
    public Wrapper(WrapperScope ws, WR wrapped) {
        this.wrapped = wrapped;
        // Replaces any wrapper already registered for this scope on the wrapped object.
        this.wrapped.registeredWrappers.put(ws, this);
    }
}
