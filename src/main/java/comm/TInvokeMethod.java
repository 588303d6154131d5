/*
 * Handles one remote method call in two passes through start: the first reads a call header and
 * then one argument block per declared argument from the input stream, and a later pass writes the
 * reply to the output stream. Calling setReturnArg or setReturnError between the passes is what
 * switches start from reading to writing.
 */
package comm;

import comm.msg.MArgBlock;
import comm.msg.MInvokeReturn;
import comm.msg.MObjBlock;

import java.io.IOException;
import java.util.Vector;

public class TInvokeMethod extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TInvokeMethod.java,v 1.1.2.2 2007/08/02 15:10:23 devuser Exp $";

    public static final byte type = 65;

    private MObjBlock		header;
    private Vector<MArgBlock>	argBlocks;
    private MInvokeReturn	retBlock;
    private MArgBlock		retArg;

    /**
     * Gives 0 instead of throwing if the header is missing, for example when asked before start
     * has read it.
     */
    public int getArgCount() {
	try {
	    return(header.getArgCount());
	}
	catch (Exception e) { 
	    return(0);
	}
    }

    public Vector getArgList() {
	return(argBlocks);
    }

    /**
     * An index outside the argument list, or no list yet, gives null rather than an exception.
     */
    public Object getArgument(int index) {
	try {
	    MArgBlock		arg;
	    Object		obj;

	    arg = argBlocks.elementAt(index);
	    obj = arg.getDataObject();
	    return(obj);
	}
	catch (Exception e) { 
	    return(null);
	}
    }

    public Class getClass(int index) {
	try {
	    MArgBlock		arg;
	    Object		obj;

	    arg = argBlocks.elementAt(index);
	    obj = arg.getDataObject();
	    return(obj.getClass());
	}
	catch (Exception e) { 
	    return(null);
	}
    }

    public int getHandle() {
	return(header.getHandle());
    }

    public String getMethodName() {
	try {
	    return(header.getMethodName());
	}
	catch (Exception e) {
	    return(null);
	}
    }

    /**
     * For example, an Integer 42 is sent as "42", and the error code is reset to 0.
     */
    public void setReturnArg(Object ret_obj) {
	if (retArg == null) {
	    retArg = new MArgBlock();
	}
	if (ret_obj == null) {
	    // A null return value is sent as an empty string.
	    ret_obj = new String("");
	}
	// the return goes back as a string, whatever the method's type (an int, a boolean ...)
	retArg.setDataObject(ret_obj.toString());
	setReturnError(0);
    }

    public void setReturnError(int error_code) {
	if (retBlock == null) {
	    retBlock = new MInvokeReturn();
	}
	retBlock.setError(error_code);
    }

    /****************************************************************
     Constructors
    ****************************************************************/

    public TInvokeMethod() {
    }

    /**
     * retBlock is the phase flag: while it is null, start reads the request.
     */
    public void start() throws IOException {
	if (retBlock == null) {
	    MArgBlock		arg;
	    argBlocks = new Vector<MArgBlock>();
	    header = new MObjBlock();
	    header.read(in);
	    for (int i = 0; i < header.getArgCount(); i++) {
		arg = new MArgBlock();
		arg.read(in);
		argBlocks.addElement(arg);
	    }
	}
	else {
	    // A value reply sends the status block first, then the value block.
	    if (retArg != null) {
		retBlock.write(out);
		retArg.write(out);
	    }
	    else if (retBlock.getError() != 0) {
		// a failed call answers with its error alone
		retBlock.write(out);
	    }
	}
    }
}
