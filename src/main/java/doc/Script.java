/*
 * Holds shared constants for macros and scripts: the macro count, the prompts shown while defining
 * or playing a macro, script element type codes, option codes and step modes. It has no state or
 * behavior.
 */
package doc;

//----------------------------------------------------
// Script
//----------------------------------------------------
public class Script
{
    //----------------------------------------------------
    // Data
    //----------------------------------------------------

    // macro definition
    public final static int MACRO_CNT = 5;
    /**
     * The define and play prompts end with a space, so any text appended to them stays separated.
     */
    public final static String MACRO_INIT_STR = "Press the macro option you want to define"; 
    public final static String MACRO_DEF_STR = "Defining macro ";
    public final static String MACRO_PLAY_STR = "Playing macro ";


    // script element types
    public final static int SCRIPT_TYPE_END = 0;
    public final static int SCRIPT_TYPE_OPT = 1;
    public final static int SCRIPT_TYPE_LIT = 2;
    public final static int SCRIPT_TYPE_LNK = 3;
    public final static int SCRIPT_TYPE_CHAR = 4;
    public final static int SCRIPT_TYPE_INIT = 5;
    public final static int SCRIPT_TYPE_CTL = 6;
    /**
     * Option codes are negative, so none can equal an element type code from 0 to 6.
     */
    public final static int SCRIPT_OPT_WAIT = -1;
    public final static int SCRIPT_OPT_PAUSE = -2;
    public final static int SCRIPT_OPT_BEEP = -3;
    public final static int SCRIPT_OPT_STOP_ON = -4;
    public final static int SCRIPT_OPT_GO_ON = -5;

    // script step types
    public final static int SCRIPT_STEP_RUN = 0;
    public final static int SCRIPT_STEP_STEP = 1;
    public final static int SCRIPT_STEP_PAUSED = 2;
    public final static int SCRIPT_STEP_CONTINUE = 3;
} // class
