package oracle.opatch.opatchlogger;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The patching log: messages go to java.util.logging, and to the file set up by
 * initJavaLogger. Message ids are looked up in OLoggerRes.
 */
public class OLogger
{
    public static final Level FINE = Level.FINE;
    public static final Level INFO = Level.INFO;
    public static final Level WARNING = Level.WARNING;
    public static final Level SEVERE = Level.SEVERE;

    private static final Logger logger = Logger.getLogger("oracle.opatch");

    private static final ResourceBundle messages =
        ResourceBundle.getBundle("oracle.opatch.opatchlogger.OLoggerRes");

    /**
     * Sends the log to logFile at fileLevel and to the console at consoleLevel (level names
     * such as "OFF", "INFO", "FINE"); append keeps what an earlier run wrote to the file.
     */
    public static void initJavaLogger(String oracleHome, String logFile, String consoleLevel,
                                      String fileLevel, boolean append) throws IOException
    {
        for (Handler h : logger.getHandlers())
        {
            logger.removeHandler(h);
            h.close();
        }
        Handler file = new FileHandler(logFile, append);
        file.setFormatter(new SimpleFormatter());
        file.setLevel(Level.parse(fileLevel));
        Handler console = new ConsoleHandler();
        console.setLevel(Level.parse(consoleLevel));
        logger.addHandler(file);
        logger.addHandler(console);
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.info("Oracle home: " + oracleHome + ", log file: " + logFile);
    }

    public static void debug(String msg)
    {
        logger.fine(msg);
    }

    public static void debug(StringBuffer msg)
    {
        logger.fine(msg.toString());
    }

    public static void log(Level level, String msg)
    {
        logger.log(level, msg);
    }

    /** Writes to the log only, never to the user's screen. */
    public static void justlog(Level level, String msg)
    {
        logger.log(level, msg);
    }

    /** Shows the message to the user and logs it. */
    public static void println(String msg)
    {
        System.out.println(msg);
        logger.info(msg);
    }

    public static void printlnOnLog(String msg)
    {
        logger.info(msg);
    }

    public static void printlnOnLogAndVerbose(String msg)
    {
        logger.info(msg);
    }

    public static void verbose(Object source, StringBuffer msg)
    {
        logger.fine(source.getClass().getSimpleName() + ": " + msg);
    }

    public static void printStackTrace(Throwable t)
    {
        logger.log(Level.SEVERE, t.toString(), t);
    }

    public static void info(String id, Object[] args)
    {
        println(getString(id, args));
    }

    public static void onlyLogInfo(String id, Object[] args)
    {
        logger.info(getString(id, args));
    }

    public static String getString(String id, Object[] args)
    {
        return id + ": " + MessageFormat.format(messages.getString(id), args);
    }
}
