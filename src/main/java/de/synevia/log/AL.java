/*
 * Wraps android.util.Log with switches fixed at compile time: each level method logs only when
 * ENABLE_LOG and its level switch hold, and DEBUG also opens info, error and warning. With every
 * switch false as set here, only the two obvious methods can produce output, and they depend on
 * BuildConfig.DEBUG instead. Overloads taking only a tag log DEFAULT_TAG as the message, and those
 * taking only a Throwable log an empty message with its stack trace.
 */
package de.synevia.log;

import android.util.Log;

/**
 * This class holds debug methods to log data.
 * <p>
 *     Output of each level is switched by the constants below; ENABLE_LOG must be true for any of them.
 * </p>
 */
public final class AL {

    /**
     * DEFAULT_TAG serves as the tag in obvious(msg) but as the message text in the single-argument
     * level overloads.
     */
    private static final String DEFAULT_TAG = "M25";
    private static final boolean VERBOSE    = false;
    private static final boolean INFO       = false;
    private static final boolean ERROR      = false;
    private static final boolean WARNING    = false;
    private static final boolean DEBUG      = false;
    /**
     * Master switch: with it false no v, i, e, d or w call logs, whatever the level switches say.
     */
    private static final boolean ENABLE_LOG = false;

    /**
     * Independent of every switch, so it works in any build; it only formats the trace and logs
     * nothing.
     */
    public static String getStackTraceString(Exception e)
    {
        return Log.getStackTraceString(e);
    }

    /**
     * Will log if BuildConfig.DEBUG is true. Uses the default tag.
     */
    public static final void obvious(String msg)
    {
        if (BuildConfig.DEBUG)
        {
            Log.i(DEFAULT_TAG, msg);
        }
    }

    /**
     * Will log if BuildConfig.DEBUG is true.
     */
    public static final void obvious(String tag, String msg)
    {
        if (BuildConfig.DEBUG)
        {
            Log.i(tag, msg);
        }
    }

    /**
     * The tag argument becomes the tag and DEFAULT_TAG the message, so only the caller's tag
     * varies.
     */
    public static final void v(String tag)
    {
        if (VERBOSE && ENABLE_LOG)
        {
            Log.v(tag, DEFAULT_TAG);
        }
    }

    public static final void v(String tag, String msg)
    {
        if (VERBOSE && ENABLE_LOG)
        {
            Log.v(tag, msg);
        }
    }

    /**
     * An empty message is passed so Log still prints the Throwable's stack trace.
     */
    public static final void v(String tag, Throwable msg)
    {
        if (VERBOSE && ENABLE_LOG)
        {
            Log.v(tag, "", msg);
        }
    }

    public static final void v(String tag, String msg, Throwable tr)
    {
        if (VERBOSE && ENABLE_LOG)
        {
            Log.v(tag, msg, tr);
        }
    }

    public static final void i(String tag)
    {
        // Info also opens when DEBUG is set, so DEBUG and ENABLE_LOG both true log every level
        // except verbose.
        if ((INFO || DEBUG) && ENABLE_LOG)
        {
            Log.i(tag, DEFAULT_TAG);
        }
    }

    public static final void i(String tag, String msg)
    {
        if ((INFO || DEBUG) && ENABLE_LOG)
        {
            Log.i(tag, msg);
        }
    }

    public static final void i(String tag, Throwable msg)
    {
        if ((INFO || DEBUG) && ENABLE_LOG)
        {
            Log.i(tag, "", msg);
        }
    }

    public static final void i(String tag, String msg, Throwable tr)
    {
        if ((INFO || DEBUG) && ENABLE_LOG)
        {
            Log.i(tag, msg, tr);
        }
    }

    public static final void e(String tag)
    {
        if ((ERROR || DEBUG) && ENABLE_LOG)
        {
            Log.e(tag, DEFAULT_TAG);
        }
    }

    public static final void e(String tag, String msg)
    {
        if ((ERROR || DEBUG) && ENABLE_LOG)
        {
            Log.e(tag, msg);
        }
    }

    public static final void e(String tag, String msg, Throwable tr)
    {
        if ((ERROR || DEBUG) && ENABLE_LOG)
        {
            Log.e(tag, msg, tr);
        }
    }

    public static final void e(String tag, Throwable msg)
    {
        if ((ERROR || DEBUG) && ENABLE_LOG)
        {
            Log.e(tag, "", msg);
        }
    }

    public static final void d(String tag)
    {
        if (DEBUG && ENABLE_LOG)
        {
            Log.d(tag, DEFAULT_TAG);
        }
    }

    public static final void d(String tag, String msg)
    {
        if (DEBUG && ENABLE_LOG)
        {
            Log.d(tag, msg);
        }
    }

    public static final void d(String tag, Throwable msg)
    {
        if (DEBUG && ENABLE_LOG)
        {
            Log.d(tag, "", msg);
        }
    }

    public static final void d(String tag, String msg, Throwable tr)
    {
        if (DEBUG && ENABLE_LOG)
        {
            Log.d(tag, msg, tr);
        }
    }

    public static final void w(String tag)
    {
        if ((WARNING || DEBUG) && ENABLE_LOG)
        {
            Log.w(tag, DEFAULT_TAG);
        }
    }

    public static final void w(String tag, String msg)
    {
        if ((WARNING || DEBUG) && ENABLE_LOG)
        {
            Log.w(tag, msg);
        }
    }

    public static final void w(String tag, Throwable msg)
    {
        if ((WARNING || DEBUG) && ENABLE_LOG)
        {
            Log.w(tag, "", msg);
        }
    }

    /**
     * When the third argument is statically an Exception, Java picks this overload over the
     * Throwable one; both log the same way.
     */
    public static final void w(String tag, String msg, Exception ex)
    {
        if ((WARNING || DEBUG) && ENABLE_LOG)
        {
            Log.w(tag, msg, ex);
        }
    }

    public static final void w(String tag, String msg, Throwable tr)
    {
        if ((WARNING || DEBUG) && ENABLE_LOG)
        {
            Log.w(tag, msg, tr);
        }
    }

}
