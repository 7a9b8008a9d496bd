package de.dalnotra.smartcapture.provider.credentials;

/**
 * Returns fixed values; ServiceLocator creates it only for one specific app package.
 */
public class DefaultCredentials implements Credentials {

    public DefaultCredentials() {}

    public String getToken() {
        return "MTNhYTRkMTEzZjUxOTFkOTkyODEyNTY1NDQwZjg0ZWJlMTJkYTU4YjgwNTFiMjMxYTcxZTdlNjVjZWNkMGM3ODAzY2Q2YjZiZDEyZDEzMTc1ZGVkYzZjZmY1MzA5YjBkMDBmZDE2YWVlYzM4YjUzY2NmNzg3YTQ3NDc2Zjc5NTU0MjViM2U=";
    }

    public String getUserName() {
        return "demo_user";
    }

    public String getPassword() {
        return "YOUR_PASSWORD";
    }

    /**
     * The demo user signs in with its user name, so that name also keys its session.
     */
    public String getUserEmail() {
        return getUserName();
    }
}
