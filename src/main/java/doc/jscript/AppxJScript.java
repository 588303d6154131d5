package doc.jscript;

import doc.AppxExtension;
import doc.Document;

import java.awt.Container;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.tools.shell.Global;

import view.CharView;

public final class AppxJScript extends ContainerAdapter implements AppxExtension {
	
	private Map<String,Scriptable> calledFunctions = Collections.synchronizedMap(new HashMap<String,org.mozilla.javascript.Scriptable>());
	private final Container onLoadHook = CharView.view_2.toolBar;
	private List<JScriptObject> jscriptObjects = Collections.synchronizedList(new ArrayList<JScriptObject>());
	private Scriptable scope = null;
	private String script = "";
	
	private final static int MAX_RET = 32767; // max string result length returned
	private final static String FUNCTION_ONLOAD = "onLoad";
	private final static String FUNCTION_ONUNLOAD = "onUnload";
	private final static String LS = System.getProperty ("line.separator");
    private final static String SCOPE_DIR = "_DIR_";
    private final static String SCOPE_EXT = "_EXT_";
    private final static String SCOPE_FILE = "_FILE_";
    private final static String SCRIPT_EXT = ".js";
	
	
	
	
	
	public AppxJScript(String script) {
		
		Context cx = ContextFactory.getGlobal().enterContext();
        
		
		try {
			
			setScript(script);
			
			Global global = new Global();
			global.init(cx);
			scope = cx.initStandardObjects(global);
			scope.put(SCOPE_DIR,scope,this.script.substring(0,this.script.lastIndexOf(File.separatorChar)));
			scope.put(SCOPE_EXT,scope,SCRIPT_EXT);
			scope.put(SCOPE_FILE,scope,new File(this.script).getName());
			
			addJScriptObject(new doc.jscript.JScriptAppx());
			addJScriptObject(new doc.jscript.JScriptJava());
			addJScriptObject(new doc.jscript.JScriptUtil());
			
			cx.evaluateReader(scope,new java.io.FileReader(this.script),this.script,1,null);
			calledFunctions.put("global",scope); // when global scope is initialized it makes sense to consider it an "onLoad" call
			onLoadHook.addContainerListener(this);
			
		}
		catch (Exception ex) { showError(ex); }
		finally { Context.exit(); }
		
	}
	
	
	
	
	
	
	
	
	
	private void addJScriptObject(JScriptObject po) {
		
		if (!jscriptObjects.contains(po)) {
			jscriptObjects.add(po);
			scope.put(po.getScriptName(),scope,po);
		}
		
	}
	
	
	
	
	
	private void callFunctions(String function) {
		
		Context cx = ContextFactory.getGlobal().enterContext();
		
		synchronized (calledFunctions) {
			
			Collection<Scriptable> functions = calledFunctions.values();
			
			for (Scriptable f : functions) {
				
				try {
					
					if (f != null && f.has(function,f)) {
						Function fg =  (Function) f.get(function,f);
						if (fg != null) { fg.call(cx,scope,f,null); }
					}
					
				}
				catch (Exception ex) { showError(ex); }
				
			}
			
		}
		
		Context.exit();
		
	}
	
	
	
	
	
	public void componentAdded(ContainerEvent ce) { if (ce.getContainer().equals(onLoadHook)) { callFunctions(FUNCTION_ONLOAD); } }
	
	public String getScript() { return script; }
	
	
	
	public String runFunction(String function, String argNullDelim) {
		
		String funRet = "";
		Context cx = ContextFactory.getGlobal().enterContext();
		
		try {
			
			String[] funProt = function.split("\\.");
			Object[] funArgs = argNullDelim.split("\u0003");
			Object funObj = scope.get(funProt[0],scope);
			
			if (funObj instanceof Function) {
				
				Function funFunc = (Function)funObj;
				
				if (!calledFunctions.containsKey(funProt[0]) || funProt.length == 1) { // calling on primary name OR store primary name functions ONLY once
					calledFunctions.put(funProt[0],funFunc);
					funRet = Context.toString(funFunc.call(cx,scope,funFunc,funArgs));
				}
				
				if (funProt.length == 2) { // calling prototype
					funObj = funFunc.get(funProt[1],funFunc);
					if (funObj instanceof Function) { funRet = Context.toString(((Function)funObj).call(cx,scope,funFunc,funArgs)); }
				}
				
			}
			else if (funObj instanceof NativeObject && NativeObject.hasProperty ((NativeObject)funObj,funProt[1])) {
				funRet = Context.toString(NativeObject.callMethod(cx,(NativeObject)funObj,funProt[1],funArgs));
			}
			
		}
		catch (Exception ex) { showError(ex); }
		finally { Context.exit(); }
		
		return funRet.length() > MAX_RET ? funRet.substring(0,MAX_RET) : funRet;
		
	}
	
	private void setScript(String path) {
		
		path = path.replace(" ","_");
		
		if (!path.contains(File.separator)) {
			script = doc.jscript.JScriptAppx.getAppxPath();
			script += File.separator + doc.jscript.JScriptAppx.getAppVer();
			script += File.separator + "_Scripts";
			script += File.separator + doc.jscript.JScriptAppx.getAppId();
			File d = new File(script);
			if (!d.exists()) { d.mkdirs(); }
			script += File.separator + path;
		}
		else { script = path; }
		
		if (!path.toLowerCase().endsWith(SCRIPT_EXT.toLowerCase())) { script += SCRIPT_EXT; }
		
		File f = new File(script);
		
		if (!f.exists()) {
			try {
				String template_path = doc.jscript.JScriptAppx.getAppxPath() + File.separator + "template" + SCRIPT_EXT;
				StringBuilder template_body = new StringBuilder();
				f = new File(template_path);
				if (f.canRead()) { 
					BufferedReader br = new BufferedReader(new FileReader(template_path));
					String line = "";
					while ((line = br.readLine()) != null) { template_body.append(line).append("\r\n"); }
					br.close();	
				}
				else {
					template_body.append("// APPX - Generated Script Template").append(LS).append(LS);
					template_body.append("/* [ Examples ]").append(LS).append(LS);
					template_body.append("including script files:").append(LS);
					template_body.append("load(").append(SCOPE_DIR).append(" + \"/../_lib").append(SCRIPT_EXT).append("\");").append(LS).append(LS);
					template_body.append("importing java libraries:").append(LS);
					template_body.append("importPackage(Packages.java.awt);").append(LS);
					template_body.append("importClass(Packages.javax.swing);").append(LS).append(LS);
					template_body.append("https://developer.mozilla.org/en/Rhino/Shell#Predefined_Properties").append(LS);
					template_body.append("*/").append(LS).append(LS);
					
					if (!f.exists()) {
						FileWriter fw = new FileWriter(template_path);
						fw.write(template_body.toString());
						fw.close();
					}
					
				}
				FileWriter fw = new FileWriter(script);
				fw.write(template_body.toString());
				fw.close();
			}
			catch (Exception ex) { showError(ex); }
		}
		
	}
	
	
	
	public static void showError(Exception ex) {
		
		ex = ex == null ? new Exception() : ex;
		
		StackTraceElement[] trace = ex.getStackTrace();
		String message = ex.getMessage() + "\n\n";
		
		for (int i = 0; i < 5 && i < trace.length; i++) { message += trace[i] + "\n"; }
		
		final String msg = message;
		final String ttl = "Error";
		
		SwingUtilities.invokeLater(new Runnable() { public void run() {
			JOptionPane.showMessageDialog(null,msg,ttl,JOptionPane.ERROR_MESSAGE);
		} });
		
	}
	
	// the following code is only here to satisfy the necessity to implement AppxExtension ...
	
	private Document document = null;
	private int handle = 0;
	
	public void cleanup() {
		
		onLoadHook.removeContainerListener(this);
		callFunctions(FUNCTION_ONUNLOAD);
		
		synchronized (jscriptObjects) {
			for (JScriptObject po : jscriptObjects) {
				try {
					po.scriptCleanup();
					scope.delete(po.getScriptName());
				}
				catch (Exception ex) { showError(ex); }
			}
		}
		
		scope = null;
		
	}
	public int getHandle() { return handle; }
	public int getSelectedIndex() { return 0; }
	public void setDocument(Document doc) { document = doc; }
	public void setHandle(int hnd) { handle = hnd; }
	
}
