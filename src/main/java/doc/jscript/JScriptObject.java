package doc.jscript;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.mozilla.javascript.ScriptableObject;

public abstract class JScriptObject extends ScriptableObject {
	
	private static final long serialVersionUID = -7231750856798112870L;
	
	
	
	
	public JScriptObject() {
		defineScriptProperties();
	}

	
	
	
	
	private void defineScriptProperties() {
		
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field fld : fields) {
			
			if (fld.isAnnotationPresent(Script.class)) {
				
				int mod = fld.getModifiers();
				
				if (Modifier.isPublic(mod)) {
					
					try {
						
						Object val = fld.get(this);
						
						// A final field becomes a read-only constant holding its value at
						// construction; a non-final one becomes a property through defineProperty.
						if (Modifier.isFinal(mod)) {
							ScriptableObject.putConstProperty(this,fld.getName(),val);
						}
						else {
							defineProperty(fld.getName(),this.getClass(),ScriptableObject.EMPTY);
						}
						
					}
					catch (Exception ex) { AppxJScript.showError(ex); }
					
				}
				
			}
			
		}
		
		Vector<String> names = new Vector<String>();
		Method[] methods = this.getClass().getDeclaredMethods();
		for (Method met : methods) {
			
			if (met.isAnnotationPresent(Script.class)) {
				
				int mod = met.getModifiers();
				
				if (Modifier.isPublic(mod)) {
					names.add(met.getName());
				}
				
			}
			
		}
		
		String[] scriptFunctions = new String[names.size()];
		names.copyInto(scriptFunctions);
		// All annotated public method names are defined as script functions in one call.
		super.defineFunctionProperties(scriptFunctions,this.getClass(),ScriptableObject.EMPTY);
		
	}

	
	
	
	
	public String getClassName() {
		return this.getClass().getSimpleName();
	}
	
	
	public String getScriptName() {
		// Strips the first "JScript" and upper-cases the rest, so JScriptAppx is published as
		// APPX.
		return this.getClass().getSimpleName().replaceFirst("JScript","").toUpperCase();
	}
	
	
	public void scriptCleanup() {}
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Runtime retention is needed, or isAnnotationPresent would never see the annotation.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Script {}

}
