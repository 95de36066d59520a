/*
 * Subclasses Lucene's 7.0 codec so that the per-field doc values and postings format choices, and
 * toString, equals, hashCode and clone, can be replaced by Clojure functions held in a persistent
 * map keyed by method name. Each override looks up its own name in the map and calls the function
 * found there with this as the first argument, casting the result to the declared type. If no
 * function is found, it uses the superclass method. __initClojureFnMappings must run before
 * __updateClojureFnMappings, because update conses onto the current map and fails on null.
 */
package msync.lucene.suggestions.proxy$org.apache.lucene.codecs.lucene70;

import clojure.lang.IFn;
import clojure.lang.IPersistentMap;
import clojure.lang.IProxy;
import clojure.lang.RT;

import org.apache.lucene.codecs.DocValuesFormat;
import org.apache.lucene.codecs.PostingsFormat;
import org.apache.lucene.codecs.lucene50.Lucene50StoredFieldsFormat;
import org.apache.lucene.codecs.lucene70.Lucene70Codec;

public class Lucene70Codec$ff19274a extends Lucene70Codec implements IProxy {
	/**
	 * Volatile, so a map swapped in on one thread is seen by calls on others. The map is only ever
	 * replaced whole.
	 */
	private volatile IPersistentMap __clojureFnMap;

	public Lucene70Codec$ff19274a() {
	}

	public Lucene70Codec$ff19274a(final Lucene50StoredFieldsFormat.Mode mode) {
		super(mode);
	}

	public void __initClojureFnMappings(final IPersistentMap m) {
		__clojureFnMap = m;
	}

	public void __updateClojureFnMappings(final IPersistentMap m) {
		// Consing a map onto a persistent map adds its entries, and later keys win: {"toString" f}
		// cons {"toString" g} dispatches toString to g.
		__clojureFnMap = (IPersistentMap) __clojureFnMap.cons(m);
	}

	public IPersistentMap __getClojureFnMappings() {
		return __clojureFnMap;
	}

	public DocValuesFormat getDocValuesFormatForField(final String field) {
		// RT.get on a null map returns null, so before init every override falls back to the
		// codec's own behaviour.
		final IFn fn = (IFn) RT.get(__clojureFnMap, "getDocValuesFormatForField");
		if (fn != null)
			return (DocValuesFormat) fn.invoke(this, field);
		return super.getDocValuesFormatForField(field);
	}

	public PostingsFormat getPostingsFormatForField(final String field) {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "getPostingsFormatForField");
		if (fn != null)
			return (PostingsFormat) fn.invoke(this, field);
		return super.getPostingsFormatForField(field);
	}

	public String toString() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "toString");
		if (fn != null)
			return (String) fn.invoke(this);
		return super.toString();
	}

	public boolean equals(final Object other) {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "equals");
		if (fn != null)
			return (Boolean) fn.invoke(this, other);
		return super.equals(other);
	}

	public int hashCode() {
		final IFn fn = (IFn) RT.get(__clojureFnMap, "hashCode");
		if (fn != null)
			return ((Number) fn.invoke(this)).intValue();
		return super.hashCode();
	}

	public Object clone() {
		try {
			final IFn fn = (IFn) RT.get(__clojureFnMap, "clone");
			if (fn != null)
				return fn.invoke(this);
			return super.clone();
		} catch (Throwable undeclared) {
			// super.clone() declares CloneNotSupportedException, and this lets it, or anything the
			// function throws, escape without a throws clause.
			throw rethrow(undeclared);
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call, so the erased cast never checks anything
		// and the original Throwable is thrown as it is. The return type lets callers write throw
		// rethrow(...).
		throw (T) thrown;
	}

}
