/*
 * Renders a throwable and its cause chain as one string, root cause first, each wrapper after it
 * marked "Wrapped by:". format collects the chain, stackLines takes the frame lines from
 * printStackTrace output, and removeCommonFrames trims trailing frames each trace shares with the
 * next wrapper.
 */
package com.solrenor.brother.util2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StackTraces {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public static String format(Throwable throwable) {
        List throwables = new ArrayList();
        Throwable aThrowable = throwable;

        // contains() ends the walk when a cause repeats, so a cyclic chain stops. A null throwable
        // leaves the list empty and get(-1) then throws.
        while (aThrowable != null && !throwables.contains(aThrowable)) {
            throwables.add(aThrowable);
            aThrowable = aThrowable.getCause();
        }

        int lastIdx = throwables.size() - 1;
        List frames = new ArrayList();
        List nextTrace = stackLines((Throwable) throwables.get(lastIdx));

        // Walk from the root cause outwards, dropping frames shared with the wrapping throwable.
        for (int i = lastIdx + 1; --i >= 0; ) {
            List trace = nextTrace;
            // The outermost throwable (i == 0) has nothing wrapping it, so its trace is kept
            // whole.
            if (i != 0) {
                nextTrace = stackLines((Throwable) throwables.get(i - 1));
                removeCommonFrames(trace, nextTrace);
            }

            if (i == lastIdx) {
                frames.add(((Throwable) throwables.get(i)).toString());
            } else {
                frames.add(" Wrapped by: " + ((Throwable) throwables.get(i)).toString());
            }

            frames.addAll(trace);
        }

        StringBuilder stackTrace = new StringBuilder();

        for (String element : (List<String>) frames) {
            stackTrace.append(element);
            stackTrace.append(LINE_SEPARATOR);
        }

        return stackTrace.toString();
    }

    private static List stackLines(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        String stackTrace = sw.toString();
        StringTokenizer st = new StringTokenizer(stackTrace, LINE_SEPARATOR);
        List frames = new ArrayList();
        boolean traceStarted = false;

        while (true) {
            while (st.hasMoreTokens()) {
                String line = st.nextToken();
                // A line counts as a frame when only whitespace precedes "at". The first non-frame
                // line after that, such as "Caused by:", ends the scan, so only this throwable's
                // own frames are returned.
                int at = line.indexOf("at");
                if (at != -1 && line.substring(0, at).trim().isEmpty()) {
                    traceStarted = true;
                    frames.add(line);
                } else if (traceStarted) {
                    break;
                }
            }

            return frames;
        }
    }

    private static void removeCommonFrames(List causedFrames, List wrapperFrames) {
        int causedFrameIndex = causedFrames.size() - 1;

        // Both lists are walked backwards in step, comparing frames at the same distance from the
        // end. Example: caused [a,b,c,d] and wrapper [x,c,d]: d and c match and are removed, b and
        // x differ, leaving [a,b].
        for (int wrapperFrameIndex = wrapperFrames.size() - 1;
             causedFrameIndex >= 0 && wrapperFrameIndex >= 0; --wrapperFrameIndex) {
            String causedFrame = (String) causedFrames.get(causedFrameIndex);
            String wrapperFrame = (String) wrapperFrames.get(wrapperFrameIndex);
            if (causedFrame.equals(wrapperFrame)) {
                causedFrames.remove(causedFrameIndex);
            }

            --causedFrameIndex;
        }

    }
}
