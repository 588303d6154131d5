// Stand-in for the old Netscape browser plug-in's privilege API. No browser hosts the client
// any more, so there is no privilege to ask for and the call grants nothing.
package netscape.security;

public class PrivilegeManager {
    public static void enablePrivilege(String target) {
    }
}
