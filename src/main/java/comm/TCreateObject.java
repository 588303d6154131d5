/*
 * Handles a create-object request in two passes. The first start call, with no return block set,
 * reads an object header and as many argument blocks as it announces; the getters then expose the
 * class name and arguments. Once setReturnError or setReturnHandle has built the return block, the
 * next start writes that block instead.
 */
package comm;

import comm.msg.MArgBlock;
import comm.msg.MCreateReturn;
import comm.msg.MObjBlock;

import java.io.IOException;
import java.util.Vector;

public class TCreateObject extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TCreateObject.java,v 1.1.2.2 2007/08/02 15:10:23 devuser Exp $";

    public static final byte type = 64;

    private MObjBlock		header;
    private Vector<MArgBlock>	argBlocks;
    private MCreateReturn	retBlock;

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
     * Any failure, such as an index out of range or a call before start has read the arguments,
     * yields null.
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

    /**
     * Returns the runtime class of the argument's data object; a null data object or a bad index
     * also gives null through the catch.
     */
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

    public String getClassName() {
	try {
	    return(header.getClassName());
	}
	catch (Exception e) { 
	    return(null);
	}
    }

    /****************************************************************
     Constructors
    ****************************************************************/

    public TCreateObject() {
    }

    public TCreateObject(int index) {
	this();
	header = new MObjBlock(index);
    }

    public void setReturnError(int error_code) {
	if (retBlock == null) {
	    retBlock = new MCreateReturn();
	}
	retBlock.setError(error_code);
    }

    public void setReturnHandle(int return_handle) {
	if (retBlock == null) {
	    retBlock = new MCreateReturn();
	}
	retBlock.setHandle(return_handle);
    }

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
	    retBlock.write(out);
	}
    }
}
