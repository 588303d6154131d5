// Sent to the client by objects.txt of the stand-in APPX server (not the real one); run there by doc.jscript.AppxJScript.
function hello(name, greeting) { return (greeting ? greeting : "Hello") + " " + name; }
function note(text) { APPX.logPrint(text); return "logged"; }
