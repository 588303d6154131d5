package doc;

/**
 * A local object created by the server (Document.createLocalObject), such as
 * the token scan list or the JavaScript engine. The Document gives it a handle
 * and itself, reports the selected index of the object with the focus back to
 * the server and calls cleanup when the server destroys the object.
 */
public interface AppxExtension {

	public void cleanup();
	public int getHandle();
	public int getSelectedIndex();
	public void setDocument(Document doc);
	public void setHandle(int handle);
}
