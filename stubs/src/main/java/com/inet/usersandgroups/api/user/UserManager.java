// Stand-in for the host server's API: the users of users.json and the signed-in user of the current request.
package com.inet.usersandgroups.api.user;

import host.UserDirectory;

public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private static final ThreadLocal<UserAccount> CURRENT = new ThreadLocal<>();

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the signed-in user of this request, else null
     */
    public UserAccount getCurrentUserAccount() {
        return CURRENT.get();
    }

    /**
     * Sets the signed-in user of this request's thread; the host's sign-in does it.
     */
    public void setCurrentUserAccount( UserAccount user ) {
        CURRENT.set( user );
    }

    /**
     * @return the user with that name in users.json, else null
     */
    public UserAccount getUserAccount( String name ) {
        return UserDirectory.read().users.stream().filter( u -> u.getName().equals( name ) ).findFirst().orElse( null );
    }
}
