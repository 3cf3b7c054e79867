/*
 * Times a named action and writes aligned timing lines either to a StringBuilder or, when that is
 * null, to the Liquibase script runner context. The constructor calls start, which writes the
 * "[action]: " prefix. Each split writes a tab-indented line with the time since the previous
 * split. end writes the total: on the same line as the prefix when no split happened, or on its
 * own labelled line after splits.
 */
package oracle.dbtools.raptor.liquibase.util;

import java.io.IOException;

public class StopWatch {
    String action;
    /**
     * Set by the first split; it makes end write the total on its own labelled line.
     */
    boolean isSplit;

    public StopWatch(String action, StringBuilder sb) {
        this.action = action;
        start(sb);
    }

    public StringBuilder end(StringBuilder sb) {
        endTime = System.currentTimeMillis();
        if (isSplit){
            String line = String.format("%1$-46s %2$10s", "[" + action + "]: ", (endTime-startTime)+" ms");
            if (null != sb) {
                sb.append("\n");
                sb.append(line).append("\n");
            } else {
                LbUtils.getContext().write("\n");
                LbUtils.getContext().write(line + "\n");
                try {
                    LbUtils.getContext().getOutputStream().flush();
                } catch (IOException e) {}
            }
        } else {
            // The padding keeps the time column aligned: for "update", the prefix "[update]: "
            // takes 10 characters, padding 36, space 1 and time 10, which is 57 in all and matches
            // 46 + 1 + 10 in the split branch.
            String line = String.format("%1$-"+Math.max(1, 42-action.length())+"s %2$10s", "", (endTime-startTime)+" ms");
            if (null != sb) {
                sb.append(line).append("\n");
            } else {
                LbUtils.getContext().write(line + "\n");
                try {
                    LbUtils.getContext().getOutputStream().flush();
                } catch (IOException e) {}
            }
        }
        return sb;
    }

    public StringBuilder split(String tag, StringBuilder sb) {
        // The first split ends the prefix line, so that split lines start on a new line.
        if (!isSplit) {
            isSplit = true;
            if (null != sb) {
                sb.append("\n");
            } else {
                LbUtils.getContext().write("\n");
                try {
                    LbUtils.getContext().getOutputStream().flush();
                } catch (IOException e) {}
            }
        }
        endTime = System.currentTimeMillis();
        String line = String.format("\t%1$-38s %2$10s", "[" + tag + "]: ", (endTime-splitTime)+" ms");
        if (null != sb) {
            sb.append(line).append("\n");
        } else {
            LbUtils.getContext().write(line + "\n");
            try {
                LbUtils.getContext().getOutputStream().flush();
            } catch (IOException e) {}
        }
        // Moves the split mark, so that the next split measures from here.
        splitTime = endTime;
        return sb;
    }

    public StringBuilder start(StringBuilder sb) {
        // All three marks start together, so that a split or end called right away measures from
        // construction.
        startTime = System.currentTimeMillis();
        splitTime = System.currentTimeMillis();
        endTime = System.currentTimeMillis();
        if (null != sb) {
            sb.append("[").append(action).append("]: ");
        } else {
            LbUtils.getContext().write("[" + action + "]: ");
            try {
                LbUtils.getContext().getOutputStream().flush();
            } catch (IOException e) {}
        }
        return sb;
    }

    /**
     * Epoch milliseconds taken from System.currentTimeMillis, not a monotonic clock.
     */
    long startTime;
    long splitTime;
    long endTime;
}
