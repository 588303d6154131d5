package comm.msg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//------------------------------------------------------------------------------
// Reply to a create request: the handle of the new object and an error code
//------------------------------------------------------------------------------
public class MCreateReturn extends Message {
	public static final String what_str = 
		"@(#)Appx $Header: /src/cvs/joe/comm/msg/MCreateReturn.java,v 1.1.2.1 2005/09/23 13:07:28 devuser Exp $";

    /**
     * Reply to a create request. It is written only, as two ints: the handle, then the error code.
     */
    public final static byte type = 46;
	/**
	 * The error codes fit in a byte but are sent as a 4-byte int.
	 */
	public final static byte ERROR_NONE = 0;
	public final static byte ERROR_PROTOTYPE_NOT_SENT = 1;
	public final static byte ERROR_WRONG_NUMBER_OF_ARGUMENTS_SENT = 2;
	public final static byte ERROR_CLASS_NOT_FOUND = 3;
	public final static byte ERROR_CONSTRUCTOR_NOT_FOUND = 4;

    private int error;
    private int handle;

    public MCreateReturn (int return_handle, int error_code) {
		handle = return_handle;
		error = error_code;
    }

    public int length () {
        // 8 = handle int + error int.
        return 8;
    }

    /**
     * Reads nothing; this message is only written.
     */
    public void read (DataInputStream in) {}

    /**
     * Allow for changing of error code
     */
    public void setError(int error_code) {
		error = error_code;
	}

    public void setHandle(int return_handle) {
		handle = return_handle;
	}

    /**
     * Zero error is ERROR_NONE.
     */
    public MCreateReturn() {
		error = 0;
		handle = 0;
	}

    /**
     * Write this message onto a DataOutputStream
     */
    public void write (DataOutputStream out) throws IOException {
        // The order is the handle first, then the error.
        out.writeInt(handle);
        out.writeInt(error);
    }

}
