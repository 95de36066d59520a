/*
 * Subclasses Thread so that start, run, interrupt, the class loader and uncaught-handler
 * accessors, the state, id and stack queries, and the Object methods can each be replaced by a
 * Clojure function held in a persistent map keyed by method name. Every constructor passes its
 * arguments straight to the matching Thread constructor, so the thread gets its group, target,
 * name and stack size before any map is installed. Each override looks up its name on each call.
 * When a function is found, it is invoked with this first and its result is cast to the return
 * type. Otherwise the Thread method runs. Until __initClojureFnMappings is called, the map is null
 * and all overrides keep plain Thread behaviour, and __updateClojureFnMappings would throw
 * NullPointerException.
 */
package msync.lucene.utils.proxy$java.lang;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

public class Thread$ff19274a extends Thread implements IProxy {
	/**
	 * Volatile matters here because the map may be set on the creating thread and read inside run
	 * on the new one.
	 */
	private volatile IPersistentMap __clojureFnMap;

	public Thread$ff19274a(final ThreadGroup group, final String name) {
		super(group, name);
	}

	public Thread$ff19274a(final String name) {
		super(name);
	}

	public Thread$ff19274a(final ThreadGroup group, final Runnable target) {
		super(group, target);
	}

	public Thread$ff19274a(final Runnable target) {
		super(target);
	}

	public Thread$ff19274a() {
		super();
	}

	public Thread$ff19274a(final ThreadGroup group, final Runnable target,
			final String name, final long stackSize, final boolean inheritThreadLocals) {
		// The last argument decides whether inheritable thread-local values are copied from the
		// creating thread.
		super(group, target, name, stackSize, inheritThreadLocals);
	}

	public Thread$ff19274a(final ThreadGroup group, final Runnable target,
			final String name, final long stackSize) {
		super(group, target, name, stackSize);
	}

	public Thread$ff19274a(final ThreadGroup group, final Runnable target,
			final String name) {
		super(group, target, name);
	}

	public Thread$ff19274a(final Runnable target, final String name) {
		super(target, name);
	}

	public void __initClojureFnMappings(final IPersistentMap m) {
		__clojureFnMap = m;
	}

	public void __updateClojureFnMappings(final IPersistentMap m) {
		// Entries of m replace same-named entries of the current map, while other keys are kept.
		__clojureFnMap = (IPersistentMap) __clojureFnMap.cons(m);
	}

	public IPersistentMap __getClojureFnMappings() {
		return __clojureFnMap;
	}

	public UncaughtExceptionHandler getUncaughtExceptionHandler() {
		final IFn fn = (IFn) RT.get(__clojureFnMap,
				"getUncaughtExceptionHandler");
		if (fn != null)
			return (UncaughtExceptionHandler) fn.invoke(this);
		return super.getUncaughtExceptionHandler();
	}

	public int countStackFrames() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "countStackFrames");
		if (fn != null)
			return ((Number) fn.invoke(this)).intValue();
		return super.countStackFrames();
	}

	public void setContextClassLoader(final ClassLoader loader) {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "setContextClassLoader");
		// For void methods, the function's return value is discarded.
		if (fn != null)
			fn.invoke(this, loader);
		else
			super.setContextClassLoader(loader);
	}

	public Object clone() {
		try {
			final IFn fn = (IFn) RT.get(__clojureFnMap, "clone");
			if (fn != null)
				return fn.invoke(this);
			return super.clone();
		} catch (Throwable undeclared) {
			// Any Throwable from the function or from Thread.clone leaves unchecked, with its
			// original type.
			throw rethrow(undeclared);
		}
	}

	public boolean isInterrupted() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "isInterrupted");
		if (fn != null)
			return (Boolean) fn.invoke(this);
		return super.isInterrupted();
	}

	public ClassLoader getContextClassLoader() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "getContextClassLoader");
		if (fn != null)
			return (ClassLoader) fn.invoke(this);
		return super.getContextClassLoader();
	}

	public boolean equals(final Object other) {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "equals");
		if (fn != null)
			return (Boolean) fn.invoke(this, other);
		return super.equals(other);
	}

	public void interrupt() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "interrupt");
		if (fn != null)
			fn.invoke(this);
		else
			super.interrupt();
	}

	public StackTraceElement[] getStackTrace() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "getStackTrace");
		if (fn != null)
			return (StackTraceElement[]) fn.invoke(this);
		return super.getStackTrace();
	}

	public void setUncaughtExceptionHandler(final UncaughtExceptionHandler handler) {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "setUncaughtExceptionHandler");
		if (fn != null)
			fn.invoke(this, handler);
		else
			super.setUncaughtExceptionHandler(handler);
	}

	public String toString() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "toString");
		if (fn != null)
			return (String) fn.invoke(this);
		return super.toString();
	}

	/**
	 * With a mapped function, super.run is skipped, so a Runnable passed to the constructor is not
	 * run unless the function runs it.
	 */
	public void run() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "run");
		if (fn != null)
			fn.invoke(this);
		else
			super.run();
	}

	public State getState() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "getState");
		if (fn != null)
			return (State) fn.invoke(this);
		return super.getState();
	}

	public long getId() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "getId");
		// The result is read with longValue, so ids beyond the int range are kept whole.
		if (fn != null)
			return ((Number) fn.invoke(this)).longValue();
		return super.getId();
	}

	public int hashCode() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "hashCode");
		if (fn != null)
			return ((Number) fn.invoke(this)).intValue();
		return super.hashCode();
	}

	/**
	 * With a mapped function, Thread.start is not called here, so a new thread of execution begins
	 * only if that function starts one.
	 */
	public void start() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "start");
		if (fn != null)
			fn.invoke(this);
		else
			super.start();
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// The unchecked cast is erased, so the Throwable passes through as it is.
		throw (T) thrown;
	}

}
