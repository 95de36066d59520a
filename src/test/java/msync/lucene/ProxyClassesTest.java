/*
 * Tests two project proxy classes, one over Lucene70Codec and one over Thread, by evaluating
 * Clojure proxy forms and checking that Clojure returns instances of exactly those classes. The
 * codec tests map some methods to Clojure functions, write documents through the codec into an
 * in-memory index, then read the index back to see the mapped behaviour take effect. Atoms defined
 * inside a form record what the mapped functions saw, and later eval calls dereference them, so a
 * form must be evaluated before its atom is read. Further tests cover update-proxy, superclass
 * answers for unmapped methods and constructor arguments.
 */
package msync.lucene;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import clojure.java.api.Clojure;

import msync.lucene.suggestions.proxy$org.apache.lucene.codecs.lucene70.Lucene70Codec$ff19274a;
import msync.lucene.utils.proxy$java.lang.Thread$ff19274a;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.codecs.Codec;
import org.apache.lucene.codecs.lucene50.Lucene50StoredFieldsFormat;
import org.apache.lucene.codecs.lucene70.Lucene70Codec;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SegmentReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.suggest.document.PrefixCompletionQuery;
import org.apache.lucene.search.suggest.document.SuggestField;
import org.apache.lucene.search.suggest.document.SuggestIndexSearcher;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.RAMDirectory;
import org.junit.jupiter.api.Test;

/** Makes each proxy as a Clojure program does: Clojure's own proxy, evaluated in the class's namespace. */
class ProxyClassesTest {
	/**
	 * The ns form moves evaluation into the suggestions namespace and imports the classes the
	 * codec forms name; the trailing newline separates it from the appended proxy form.
	 */
	static final String SUGGESTIONS = "(ns msync.lucene.suggestions (:import (org.apache.lucene.codecs DocValuesFormat)"
			+ " (org.apache.lucene.codecs.lucene70 Lucene70Codec) (org.apache.lucene.codecs.lucene50 Lucene50StoredFieldsFormat$Mode)"
			+ " (org.apache.lucene.search.suggest.document Completion50PostingsFormat)))\n";
	static final String UTILS = "(ns msync.lucene.utils)\n";

	/**
	 * load-string evaluates every form in the string and returns the value of the last one, so
	 * each proxy form comes last and the update test ends with the bare symbol updated.
	 */
	static Object eval(final String code) {
		return Clojure.var("clojure.core", "load-string").invoke(code);
	}

	/** Evaluates a proxy form and checks that Clojure made it of the project's class. */
	static <T> T make(final Class<T> type, final String code) {
		final Object proxy = eval(code);
		assertSame(type, proxy.getClass());
		return type.cast(proxy);
	}

	/**
	 * Closing the writer through try-with-resources commits the documents before the directory is
	 * handed out; without the commit, a reader opened on the directory finds no index.
	 */
	static Directory index(final Codec codec, final Document... docs) throws Exception {
		final Directory dir = new RAMDirectory();
		try (IndexWriter writer = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()).setCodec(codec))) {
			writer.addDocuments(Arrays.asList(docs));
		}
		return dir;
	}

	/**
	 * The SuggestField carries the word and weight for completion lookups, while the TextField
	 * adds an ordinary analyzed field that takes the codec's default postings format.
	 */
	static Document suggestion(final String word, final int weight) {
		final Document doc = new Document();
		doc.add(new SuggestField("suggest", word, weight));
		doc.add(new TextField("body", word + " text", Field.Store.NO));
		return doc;
	}

	@Test
	void suggestFieldGetsCompletionPostingsAndSuggestsByWeight() throws Exception {
		// Only the "suggest" field is routed to Completion50PostingsFormat, which a SuggestField
		// needs to be searchable; every other field, such as "body", falls through proxy-super to
		// Lucene70Codec's own choice.
		final Codec codec = make(Lucene70Codec$ff19274a.class, SUGGESTIONS + "(proxy [Lucene70Codec] []"
				+ " (getPostingsFormatForField [f] (if (= f \"suggest\") (Completion50PostingsFormat.)"
				+ " (proxy-super getPostingsFormatForField f))))");
		final Directory dir = index(codec, suggestion("apple", 5), suggestion("apricot", 9), suggestion("banana", 7));
		final SuggestIndexSearcher searcher = new SuggestIndexSearcher(DirectoryReader.open(dir));
		final StandardAnalyzer analyzer = new StandardAnalyzer();
		// Prefix "ap" matches apple (5) and apricot (9) but not banana; weights become scores and
		// hits come highest first, giving apricot:9.0 then apple:5.0, while prefix "ch" matches
		// nothing.
		final var hits = searcher.suggest(new PrefixCompletionQuery(analyzer, new Term("suggest", "ap")), 10, false);
		assertEquals(List.of("apricot:9.0", "apple:5.0"),
				Arrays.stream(hits.scoreLookupDocs()).map(hit -> hit.key + ":" + hit.score).toList());
		assertEquals(0, searcher.suggest(new PrefixCompletionQuery(analyzer, new Term("suggest", "ch")), 10, false)
				.scoreLookupDocs().length);
	}

	@Test
	void mappedDocValuesFormatWritesTheField() throws Exception {
		// The atom collects each field the codec is asked about; returning the stock Lucene70
		// format keeps the written field readable.
		final Codec codec = make(Lucene70Codec$ff19274a.class, SUGGESTIONS + "(def asked (atom #{}))"
				+ " (proxy [Lucene70Codec] [] (getDocValuesFormatForField [f]"
				+ " (swap! asked conj f) (DocValuesFormat/forName \"Lucene70\")))");
		final Document doc = new Document();
		doc.add(new NumericDocValuesField("price", 42));
		try (DirectoryReader reader = DirectoryReader.open(index(codec, doc))) {
			// The atom was filled while the writer flushed, so by now it holds just "price", the
			// one doc values field.
			assertEquals(Set.of("price"), eval("@msync.lucene.suggestions/asked"));
			// One addDocuments call and one close leave a single segment, so leaf 0 holds document
			// 0.
			final NumericDocValues values = reader.leaves().get(0).reader().getNumericDocValues("price");
			assertTrue(values.advanceExact(0));
			assertEquals(42, values.longValue());
		}
	}

	@Test
	void storedFieldsModeIsRecordedInSegments() throws Exception {
		// The vector is the constructor argument, so Lucene70Codec(Mode) receives BEST_COMPRESSION
		// and no method is mapped.
		final Codec codec = make(Lucene70Codec$ff19274a.class,
				SUGGESTIONS + "(proxy [Lucene70Codec] [Lucene50StoredFieldsFormat$Mode/BEST_COMPRESSION])");
		final Document doc = new Document();
		doc.add(new StoredField("title", "kept"));
		try (DirectoryReader reader = DirectoryReader.open(index(codec, doc))) {
			final LeafReader leaf = reader.leaves().get(0).reader();
			// The stored fields format records its mode as a segment attribute under MODE_KEY,
			// reached through the SegmentReader's segment info.
			assertEquals("BEST_COMPRESSION",
					((SegmentReader) leaf).getSegmentInfo().info.getAttribute(Lucene50StoredFieldsFormat.MODE_KEY));
			assertEquals("kept", leaf.document(0).get("title"));
		}
	}

	@Test
	void threadRunsMappedRunOrItsRunnable() throws Exception {
		// The mapped run replaces Thread.run; since start runs it on the new thread, the current
		// thread it records must be the proxy itself, and join ensures the atom is set before it
		// is read.
		final Thread thread = make(Thread$ff19274a.class, UTILS + "(def ran (atom nil))"
				+ " (proxy [Thread] [] (run [] (reset! ran (Thread/currentThread))))");
		thread.start();
		thread.join();
		assertSame(thread, eval("@msync.lucene.utils/ran"));

		// With run unmapped, Thread(Runnable, String) receives the Clojure function as its
		// Runnable and the name "worker", and the inherited run calls it.
		final Thread worker = make(Thread$ff19274a.class, UTILS + "(def named (atom nil))"
				+ " (proxy [Thread] [#(reset! named (.getName (Thread/currentThread))) \"worker\"])");
		worker.start();
		worker.join();
		assertEquals("worker", eval("@msync.lucene.utils/named"));
	}

	@Test
	void updateProxyReplacesOneFunctionAndKeepsTheOthers() {
		// update-proxy swaps only toString, leaving hashCode mapped to 7; doto returns the proxy,
		// and def keeps it reachable for proxy-mappings.
		final Object codec = make(Lucene70Codec$ff19274a.class, SUGGESTIONS + "(def updated"
				+ " (doto (proxy [Lucene70Codec] [] (toString [] \"old\") (hashCode [] 7))"
				+ " (update-proxy {\"toString\" (fn [this] \"new\")}))) updated");
		assertEquals("new", codec.toString());
		assertEquals(7, codec.hashCode());
		assertEquals(Set.of("toString", "hashCode"), eval("(set (keys (proxy-mappings msync.lucene.suggestions/updated)))"));
	}

	@Test
	void unmappedMethodsAnswerAsSuperclassAndMappedOnesAsTheirFunction() {
		// An empty proxy maps nothing, so each answer must match a plain Lucene70Codec, whose
		// toString is its name "Lucene70".
		final Lucene70Codec$ff19274a codec = make(Lucene70Codec$ff19274a.class, SUGGESTIONS + "(proxy [Lucene70Codec] [])");
		final Lucene70Codec plain = new Lucene70Codec();
		assertEquals(plain.getPostingsFormatForField("f").getName(), codec.getPostingsFormatForField("f").getName());
		assertEquals(plain.getDocValuesFormatForField("f").getName(), codec.getDocValuesFormatForField("f").getName());
		assertEquals("Lucene70", codec.toString());
		assertThrows(CloneNotSupportedException.class, codec::clone);

		final Thread$ff19274a thread = make(Thread$ff19274a.class, UTILS + "(proxy [Thread] [\"plain\"])");
		assertEquals(new Thread("plain").toString(), thread.toString());
		assertThrows(CloneNotSupportedException.class, thread::clone);

		// Both proxies get the same three mappings; equals returning true even for a fresh Object
		// shows that mapped functions override Object's methods.
		for (final var start : Map.of(Lucene70Codec$ff19274a.class, SUGGESTIONS + "(proxy [Lucene70Codec] []",
				Thread$ff19274a.class, UTILS + "(proxy [Thread] []").entrySet()) {
			final Object mapped = make(start.getKey(), start.getValue() + " (toString [] \"mapped\") (equals [o] true) (hashCode [] 7))");
			assertEquals("mapped", mapped.toString());
			assertTrue(mapped.equals(new Object()));
			assertEquals(7, mapped.hashCode());
		}
	}
}
