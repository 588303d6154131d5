package doc;

/**
 * Returns a fixed marker string with the same signature as CompileDate.
 */
public class CompileDateTemplate {

    public final static String getCompileDate () {
        return "COMPILE_DATE";
        }

    }
