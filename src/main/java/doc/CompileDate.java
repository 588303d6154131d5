package doc;

/**
 * Reports the build's compile time as a fixed string literal.
 */
public class CompileDate {
    public final static String getCompileDate () {
        return "Mon Dec 30 14:23:52 EST 2013";
        }

    }
