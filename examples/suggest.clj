;; Indexes WORD:WEIGHT entries as suggest fields and prints the suggestions for PREFIX, highest weight first.
;; mvn -q compile exec:java -Dexec.args="examples/suggest.clj PREFIX WORD:WEIGHT ..."
(ns msync.lucene.suggestions
  (:import (org.apache.lucene.codecs.lucene70 Lucene70Codec)
           (org.apache.lucene.search.suggest.document Completion50PostingsFormat)))

(def codec
  (proxy [Lucene70Codec] []
    (getPostingsFormatForField [field]
      (if (= field "suggest")
        (Completion50PostingsFormat.)
        (proxy-super getPostingsFormatForField field)))))

(ns msync.lucene.utils
  (:require [clojure.string :as str])
  (:import (org.apache.lucene.analysis CharArraySet)
           (org.apache.lucene.analysis.standard StandardAnalyzer)
           (org.apache.lucene.document Document)
           (org.apache.lucene.index DirectoryReader IndexWriter IndexWriterConfig Term)
           (org.apache.lucene.search.suggest.document PrefixCompletionQuery SuggestField SuggestIndexSearcher)
           (org.apache.lucene.store RAMDirectory)))

(let [[prefix & entries] *command-line-args*
      analyzer (StandardAnalyzer. CharArraySet/EMPTY_SET)
      dir (RAMDirectory.)
      indexed (atom 0)
      indexer (proxy [Thread] ["indexer"]
                (run []
                  (with-open [writer (IndexWriter. dir (.setCodec (IndexWriterConfig. analyzer)
                                                                  msync.lucene.suggestions/codec))]
                    (doseq [entry entries
                            :let [[word weight] (str/split entry #":")]]
                      (.addDocument writer (doto (Document.)
                                             (.add (SuggestField. "suggest" word (Integer/parseInt weight)))))
                      (swap! indexed inc)))))]
  (println "codec: " (.getName (class msync.lucene.suggestions/codec)))
  (println "thread:" (.getName (class indexer)))
  (.start indexer)
  (.join indexer)
  (println "indexed" @indexed "entries")
  (let [searcher (SuggestIndexSearcher. (DirectoryReader/open dir))
        query (PrefixCompletionQuery. analyzer (Term. "suggest" ^String prefix))
        hits (.scoreLookupDocs (.suggest searcher query 10 false))]
    (if (empty? hits)
      (println "no suggestions for" prefix)
      (doseq [hit hits]
        (println (str (.key hit)) (long (.score hit)))))))
