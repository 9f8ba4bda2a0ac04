/*
 * Lazily creates one shared UserManager under a class-wide lock, repeating the null check inside
 * the lock; every later getInstance call returns that same instance.
 */
package lorvaria.sdk.manager;

public class UserManager {
    private static UserManager usemanager = null;
    public static UserManager getInstance() {
        if (usemanager == null) {
            synchronized (UserManager.class) {
                if (usemanager == null) {
                    usemanager = new UserManager();
                }
            }
        }
        return usemanager;
    }

    private UserManager() {
    }
    public  void getUserName(){

    }
    public  void setUserName(){

    }
    public  void setUid(){

    }
    public    void getUid(){

    }



}
