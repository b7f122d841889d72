// Stand-in for the host platform's sessions of signed-in users: the stand-in signs no one in, so a
// user has no session.
package kd.bos.session;

import java.util.ArrayList;
import java.util.List;

public class SessionQuery {

    public static List<String> getUserSessions(String accountId, String userId) {
        return new ArrayList<>();
    }
}
