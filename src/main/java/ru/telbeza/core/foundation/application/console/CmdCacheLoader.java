/*
 * Guava CacheLoader that turns a cache key back into a command, runs it to completion through
 * ExtCommand, and returns its stdout lines. When the stderr flag is on, any stderr line turns the
 * load into an IOException. Guava wraps that as the ExecutionException that CmdCache hands to
 * OutputProcessor.errorOccured.
 */
package ru.telbeza.core.foundation.application.console;

import com.google.common.cache.CacheLoader;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

class CmdCacheLoader extends CacheLoader<String, List<String>> {

    private static final Logger LOG = Logger.getLogger(CmdCacheLoader.class);

    private final boolean throwErrorIfMessagesOnStderr_;

    public CmdCacheLoader(final boolean throwErrorIfMessagesOnStderr) {
        throwErrorIfMessagesOnStderr_ = throwErrorIfMessagesOnStderr;
    }

    @Override
    public List<String> load(final String key) throws IOException {
        try {
            // Reverses CmdCache's join: "ls\n-l" becomes {"ls", "-l"}. ExtCommand waits for the
            // process to exit before returning.
            final ExtCommand.ProcessResult pr = ExtCommand.execute( key.split("\n") );
            final List<String> errors = pr.output.getErrorOutput();
            // A nonzero exit status alone does not fail the load. Only stderr output does, and
            // only when the flag is set.
            if(throwErrorIfMessagesOnStderr_ && errors.size() > 0) {
                logAndThrowError(key, pr);
            }
            return pr.output.getStandardOutput();
        } catch (IOException e) {
            // This also catches the IOException from logAndThrowError, so that failure is logged a
            // second time, with a stack trace, before the rethrow.
            LOG.warn(getErrorMessage( key ) + e.getMessage(), e);
            throw e;
        }
    }

    private void logAndThrowError(final String key, final ExtCommand.ProcessResult pr) throws IOException {
        LOG.warn("Return code: " + pr.status);
        final StringBuilder errorOutputAsString = new StringBuilder();
        // Joins the stderr lines, ending each one with '\n', and appends them after the "Error
        // executing" header.
        for (final String errorLine: pr.output.getErrorOutput()) {
            errorOutputAsString.append(errorLine).append('\n');
        }
        final String message = getErrorMessage(key) + errorOutputAsString.toString();
        LOG.warn(message);
        throw new IOException(message);
    }

    private String getErrorMessage(final String key) {
        // Newlines in the key become spaces, so "ls\n-l" appears as 'ls -l'.
        return "Error executing '" + key.replace('\n', ' ') + "':\n";
    }

}
