/*
 * Loads an OpenNLP part-of-speech model and a chunker model from raw resources when constructed,
 * then turns a command string into an AddItemCommand. parseCommand lowercases the input, splits it
 * on single spaces, tags each token and groups the tokens into chunk spans using those tags, so
 * tagging must come before chunking. If loading throws, any model not yet loaded stays null.
 */
package com.selrolix.mobile.utils.search;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.selrolix.mobile.R;
import com.selrolix.mobile.data.AddItemCommand;

import java.io.IOException;
import java.io.InputStream;

import opennlp.tools.chunker.ChunkerME;
import opennlp.tools.chunker.ChunkerModel;
import opennlp.tools.postag.POSModel;
import opennlp.tools.postag.POSTaggerME;
import opennlp.tools.util.Span;

import timber.log.Timber;

/*
 * Parses a spoken or typed "add item" command into tokens, POS tags and chunks.
 */
public class CommandProcessor {

    private POSTaggerME mTagger = null;

    private ChunkerME mChunker = null;

    public CommandProcessor(Context context) {
        final InputStream poStream = context.getResources().openRawResource(R.raw.easy_po);
        final InputStream chunkStream = context.getResources().openRawResource(R.raw.easy_chunk);

        try {
            // The model is read from the stream here, before the stream is closed on the next
            // line.
            mTagger = new POSTaggerME(new POSModel(poStream));

            poStream.close();

            mChunker = new ChunkerME(new ChunkerModel(chunkStream));

            chunkStream.close();
        } catch (IOException e) {
            Timber.e(e, "Cannot load Command Processor");
        } finally {
            if (poStream != null) {
                try {
                    poStream.close();
                    chunkStream.close();
                } catch (IOException e) {
                    Timber.e(e, "Cannot close Command Processor Files");
                }
            }
        }
    }

    public AddItemCommand parseCommand(String input)
    {
        final String[] tokens = tokenize(preprocess(input));
        // checkNotNull makes a failed tagger load throw a NullPointerException at this point
        // rather than inside the tagging call.
        final String[] tags = Preconditions.checkNotNull(mTagger).tag(tokens);
        // tags runs parallel to tokens, one tag per token, and the returned spans are ranges of
        // token indexes.
        final Span[] chunks = mChunker.chunkAsSpans(tokens, tags);

        return new AddItemCommand(input, tokens, tags, chunks);

    }

    private String preprocess(String input) {
        return input.toLowerCase();
    }

    private String[] tokenize(String input) {
        // Splitting on one space keeps the empty strings between repeated spaces, so "add  milk"
        // gives three tokens with an empty one in the middle.
        final Iterable<String> iterator = Splitter.on(' ').split(input);
        return Iterables.toArray(iterator, String.class);
    }
}
