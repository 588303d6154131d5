package comm;

import comm.msg.MFunction;

import java.io.IOException;

/*****************************************************
  Carries an Appx command.  When created without a
  function block the command is read from the input stream
  (using the socket); otherwise the function block is written out.
 ******************************************************/
public class TCommand extends Transaction {
    public static final String what_str =
    "@(#)Appx $Header: /src/cvs/joe/comm/TCommand.java,v 1.1.2.2 2005/06/14 17:56:09 devuser Exp $";

    public static final byte type = 4;

    public byte command;
    private MFunction function;

    public TCommand() {
    }

    /**
     * Supplying a function block makes start write it instead of reading. The public command field
     * is filled only on the read path, so here it stays zero.
     */
    public TCommand(int length, byte command) {
	this();
	function = new MFunction(length, command);
    }

    public void start() throws IOException {
        if (function == null) {
	    function = new MFunction();
	    function.read(in, socket);
	    command = function.command;
	}
	else {			// Send the command.
	    function.write(out);
	}
    }
}
